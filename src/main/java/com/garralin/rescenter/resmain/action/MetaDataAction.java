/*
 * Declares an empty, unannotated class with no members or behavior.
 */
package com.garralin.rescenter.resmain.action;

public class MetaDataAction {
}
