// Stand-in for the repository server's API: the domain tree.
package com.hp.systinet.repository.domain.service;

import com.hp.systinet.repository.domain.Domain;

import java.util.List;

public interface DomainService {

    /** All descendants of the domain, not the domain itself. */
    List<Domain> getChildDomainsDeep(String domainId);
}
