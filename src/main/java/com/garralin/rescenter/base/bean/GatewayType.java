/*
 * Names the two gateway kinds that the type property of GatewayConfig can be bound to.
 */
package com.garralin.rescenter.base.bean;

public enum GatewayType {
    kong,
    netty
}
