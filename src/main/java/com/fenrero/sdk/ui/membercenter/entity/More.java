/*
 * A plain holder filled by BaseEntity.createEntityFromJson, each public String field taking the
 * same-named key of one list item.
 */
package com.fenrero.sdk.ui.membercenter.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 更多栏目，user/columns 的 data.list
 */
public class More extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String pic;
    public String name;
    public String hasnew;
    public String targetUrl;
}
