package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.UiHrefBuilder;

/**
 * Builds UI href.
 * Return null if you don't want to customize certain artifact.
 *
 */
public interface UiHrefCustomizer extends UiHrefBuilder {

}
