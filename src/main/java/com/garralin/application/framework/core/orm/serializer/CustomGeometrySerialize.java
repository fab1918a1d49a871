/*
 * Jackson serializer that writes a JTS geometry as its WKT string, e.g. "POINT (1 2)". WKT has no
 * SRID, so the SRID is not written.
 */
package com.garralin.application.framework.core.orm.serializer;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import org.locationtech.jts.geom.Geometry;

/** Writes a geometry as WKT. */
public class CustomGeometrySerialize extends JsonSerializer<Geometry> {

	@Override
	public void serialize(Geometry value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		gen.writeString(value.toText());
	}
}
