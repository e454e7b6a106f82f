/*
 * A card section that accepts every network item, because accepts always returns true, and shows
 * saved networks followed by a spacing row and an expand/collapse control.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.network.status.NetworkItem;

public final class UneligibleNetworksSection extends WifiSectionCard {

    public UneligibleNetworksSection(NetworkListAdapter owner) {
        super(owner, 6, "uneligible", R.color.dorrera_blue, R.string.manager_section_share, R.string.manager_section_share_description);
    }

    @Override
    protected final boolean accepts(NetworkItem item) { return true; }

    @Override
    protected final SectionAdapter.Section[] createSections() {
        return new SectionAdapter.Section[] { new SavedNetworksSection(this, 0), new SpacingSection(this, 1), new ExpandCollapseSection(this) };
    }

}
