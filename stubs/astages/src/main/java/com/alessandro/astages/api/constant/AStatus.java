// Stand-in for AStages: the result of a stage change, compile-level (only a mixin names it).
package com.alessandro.astages.api.constant;

public enum AStatus {
    SUCCESS,
    FAILURE
}
