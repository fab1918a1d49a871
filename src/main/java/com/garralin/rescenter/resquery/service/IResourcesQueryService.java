package com.garralin.rescenter.resquery.service;

/**
 * Builds full-text search keys for one resource, one resource type, or every resource.
 */
public interface IResourcesQueryService {
	public void build(String resId) throws Exception;
	
	public void build(Integer type) throws Exception;
	
	public void updateIndex() throws Exception;
}
