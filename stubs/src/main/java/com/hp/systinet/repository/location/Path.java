// Stand-in for the repository server's location API: a slash-separated location path.
package com.hp.systinet.repository.location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Path {
    private final String[] segments;

    public Path(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.length() > 0)
                list.add(s);
        }
        segments = list.toArray(new String[0]);
    }

    private Path(String[] segments) {
        this.segments = segments;
    }

    public String[] getSegments() {
        return segments.clone();
    }

    public boolean isRoot() {
        return segments.length == 0;
    }

    public Path removeLastSegments(int count) {
        return new Path(Arrays.copyOf(segments, Math.max(0, segments.length - count)));
    }

    public String getLastSegment() {
        return isRoot() ? "" : segments[segments.length - 1];
    }

    public boolean equals(Object o) {
        return o instanceof Path && Arrays.equals(segments, ((Path) o).segments);
    }

    public int hashCode() {
        return Arrays.hashCode(segments);
    }

    public String toString() {
        return isRoot() ? "/" : "/" + String.join("/", segments);
    }
}
