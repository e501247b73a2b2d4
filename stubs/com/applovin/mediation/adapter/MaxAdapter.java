// Stand-in for the MAX network adapter interface: only its initialization states.
package com.applovin.mediation.adapter;

public interface MaxAdapter {
    enum InitializationStatus { INITIALIZED_FAILURE, INITIALIZED_SUCCESS, INITIALIZING, NOT_INITIALIZED }
}
