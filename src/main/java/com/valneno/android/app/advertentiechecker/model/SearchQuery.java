package com.valneno.android.app.advertentiechecker.model;

import java.io.Serializable;

/**
 * A query the ad list can page through; it travels in intents, so it is Serializable.
 */
public interface SearchQuery extends Serializable {
}
