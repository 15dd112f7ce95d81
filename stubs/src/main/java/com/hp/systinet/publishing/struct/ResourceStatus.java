// Stand-in for the publishing module: status of a published resource against the repository.
package com.hp.systinet.publishing.struct;

public enum ResourceStatus { NEW, CHANGED, IDENTICAL }
