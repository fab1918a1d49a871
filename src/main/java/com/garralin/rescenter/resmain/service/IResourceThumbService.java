/*
 * Returns thumbnail images as raw bytes, either for a preview URL or a default.
 */
package com.garralin.rescenter.resmain.service;

import java.io.IOException;

public interface IResourceThumbService {


    byte[] thumb(String previewUrl) throws IOException;

    byte[] getDefaultThumb() throws IOException;


}
