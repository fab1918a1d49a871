/*
 * Lowercase names, so URL schemes such as "https" resolve through valueOf.
 */
package com.garralin.rescenter.resgateway.bean;

public enum ProtocolEnum {
    grpc,grpcs,http,https,tcp,tls
}
