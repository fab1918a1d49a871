/*
 * Contract for uploading a MultipartFile as a typed data record owned by a user, and for fetching
 * a stored file record by id and user.
 */
package com.garralin.rescenter.data.service;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.dto.TbimeCustomFile;

import org.springframework.web.multipart.MultipartFile;

public interface IFileService {

    TbimeCustomData upload(MultipartFile file, String type, Long userId) throws Exception;

    TbimeCustomFile download(Long id, Long userId);
}
