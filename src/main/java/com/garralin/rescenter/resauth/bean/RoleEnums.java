/*
 * Fixed set of role constants, n0 through n8 plus admin.
 */
package com.garralin.rescenter.resauth.bean;

public enum RoleEnums{
    n0, n1, n2, n3, n4, n5, n6, n7, n8, admin
}
