// Stand-in for the product's security module: an access right of an ACL entry.
package com.hp.systinet.security.acl;

public enum Action {
    READ, WRITE, DELETE, GRANT
}
