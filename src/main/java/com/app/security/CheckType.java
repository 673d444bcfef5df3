package com.app.security;

/**
 * The kinds of check a CheckMask can hold; CheckMask gives each one a bit from its ordinal, so
 * new constants go at the end.
 */
enum CheckType {
    DEBUG_FLAG,
    SIGNATURE,
    SYSTEM_PATHS,
    SU_BINARY,
    ROOT_APPS
}
