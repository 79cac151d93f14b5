// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter: a section built from its header,
// footer and item layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(int headerResourceId, int footerResourceId, int itemResourceId) {
        super(headerResourceId, footerResourceId, itemResourceId);
    }
}
