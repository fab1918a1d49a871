/*
 * Thumbnail contract like the data one, but keyed by a fence id.
 */
package com.garralin.rescenter.data.service;

import java.io.IOException;

public interface IThumbFenceService {

    byte[] thumb(String id) throws IOException;

    byte[] getDefaultThumb() throws IOException;
}
