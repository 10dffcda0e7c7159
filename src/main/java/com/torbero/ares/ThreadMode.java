package com.torbero.ares;

/**
 * Declaration order fixes each constant's ordinal(), so reordering changes ordinal values.
 */
public enum ThreadMode {

    PostThread,

    MainThread,

    BackgroundThread,

    Async
}
