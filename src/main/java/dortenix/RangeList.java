/*
 * Collects ranges in insertion order and merges a new range into the last one when it starts right
 * where the last ends; coalesce sorts the list and merges every adjacent pair, and getSpan
 * measures from the first start to the last end.
 */
package dortenix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RangeList {
    private final List<Range> ranges;
    public RangeList() {
        this.ranges = new ArrayList<>();
    }
    public void add(final long start, final long length) {
        if(ranges.size() > 0) {
            // Extend the last range when the new one directly follows it
            final Range lastRange = ranges.get(ranges.size() - 1);
            // Example: add(0, 16) then add(16, 8) gives one range 0..23, while a gap, an overlap
            // or an earlier start adds a separate range.
            if(lastRange.getStart() + lastRange.getLength() == start) {
                lastRange.extend(length);
                return;
            }
        }
        ranges.add(new Range(start, length));
    }
    /**
     * The span is correct only when the list is sorted, as it is after coalesce; an empty list
     * gives start 0 and length 0, whose end is -1.
     */
    public Range getSpan() {
        long spanStart = 0;
        long spanLength = 0;
        if(!ranges.isEmpty()) {
            // From the start of the first range to the end of the last one
            spanStart = ranges.get(0).getStart();
            final Range lastRange = ranges.get(ranges.size() - 1);
            spanLength = lastRange.getStart() + lastRange.getLength() - spanStart;
        }
        return new Range(spanStart, spanLength);
    }
    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder();
        for(final Range r : ranges) {
            out.append(r).append("\r\n");
        }
        return out.toString();
    }
    public void coalesce() {
        Collections.sort(ranges);
        final Iterator<Range> iter = ranges.iterator();
        Range previous = null;
        while(iter.hasNext()) {
            final Range current = iter.next();
            // Only exact adjacency merges; overlapping ranges stay separate entries even after
            // sorting.
            if(previous != null && current.getStart() == previous.getStart() + previous.getLength()) {
                previous.extend(current.getLength());
                iter.remove();
            } else {
                previous = current;
            }
        }
    }
}
