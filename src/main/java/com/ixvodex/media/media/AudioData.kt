package com.ixvodex.media.media

/**
 * One song from MediaStore: its id, title, artist, file path, size in bytes and album-art URI.
 */
data class AudioData(
    var id: Long,
    var displayName: String,
    var artist: String,
    var data: String,
    var size: Long,
    var albumArt: String?
)
