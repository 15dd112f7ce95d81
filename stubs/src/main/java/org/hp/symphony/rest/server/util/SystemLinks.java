// Stand-in for the in-house REST framework: which system links LinkProcessor generates.
package org.hp.symphony.rest.server.util;

public enum SystemLinks {
    /** The self link plus one alternate link per media type the urlet's GET handlers produce. */
    ALL
}
