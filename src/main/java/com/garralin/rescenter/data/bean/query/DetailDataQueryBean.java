package com.garralin.rescenter.data.bean.query;

/** Paging (pageIndex from 0, rows) of the rows of one data table. */
public class DetailDataQueryBean extends BaseDataQueryBean {
}
