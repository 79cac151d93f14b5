#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, links the app's
# and the AARs' resources with aapt, writes R for every package that reads it, and tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
AARS=$T/aars
mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes"

unpack() { # $1 = aar, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir=$AARS/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects a few forms that these AARs use.
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}

compile_aars=$(tr ':' '\n' < $T/aar-compile.txt | grep -v '^$' || true)
test_aars=$(tr ':' '\n' < $T/aar-test.txt | grep -v '^$' || true)
res_args=()
packages=(com.huyanh.base com.gauravk.audiovisualizer)
for a in $compile_aars; do
  unpack "$a" "$T/classes"
  dir=$AARS/$(basename "$a" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for a in $test_aars; do
  echo "$compile_aars" | grep -qxF "$a" || unpack "$a" "$T/test-classes"
done

mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -A src/main/assets -J "$GEN" -F "$T/resources.ap_"

APP=com.musicplayer.mp3player.playermusic
RJAVA=$GEN/${APP//.//}/R.java
# Strip aapt's comments, then give every other package the same R.
perl -0pi -e 's#/\*.*?\*/##gs; s#^\s*//.*\n##mg' "$RJAVA"
# Those of the libraries are compiled here, as Kotlin can't resolve the libraries' classes
# while their packages also stand in its source roots.
LIBR=$T/generated-sources/lib-r
rm -rf "$LIBR"
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$APP" ] && continue
  mkdir -p "$LIBR/${p//.//}"
  sed "s/^package $APP;/package $p;/" "$RJAVA" > "$LIBR/${p//.//}/R.java"
done
javac -nowarn -d "$T/classes" $(find "$LIBR" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
PROPS
