package com.garralin.dataserver.bean.access;

/** Access of a vector data resource (TbresResources.access). */
public class VectorDataAccessBean extends com.garralin.dataserver.dbmeta.bean.access.VectorDataAccessBean {
}
