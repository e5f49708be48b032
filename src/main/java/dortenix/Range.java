/*
 * Holds a start and an inclusive end built from a start and length, so getLength recovers the
 * length as end - start + 1. Ranges sort by start, then by end, and extend lets RangeList grow a
 * range in place.
 */
package dortenix;

import java.util.Locale;

public class Range implements Comparable<Range> {
    private long start;
    // Inclusive end position
    private long end;
    public Range(final long start, final long length) {
        this.start = start;
        // Example: start 0x10 with length 4 gives end 0x13; length 0 gives end start - 1 and
        // getLength 0.
        this.end = start + length - 1;
    }
    public long getEnd() {
        return end;
    }
    public long getStart() {
        return start;
    }
    public long getLength() {
        return end - start + 1;
    }
    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "0x%08x:0x%08x (%dB 0x%08X)",
                start, end, getLength(), getLength());
    }
    void extend(long length) {
        end += length;
    }

    @Override
    public int compareTo(final Range other) {
        if(this.start == other.start) {
            return Long.compare(end, other.end);
        }
        return Long.compare(this.start, other.start);
    }

}
