// Stand-in for L4Digital FastScroll (com.l4digital.fastscroll), which no registry here serves:
// only the member the app calls, the section indexer that gives the letter bubble's text.
package com.l4digital.fastscroll;

public class FastScroller {

    /** Gives the text of the bubble shown while scrolling past a position. */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
