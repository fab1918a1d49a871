/*
 * Derives category levels from one integer type code by integer division, using the thresholds in
 * ResourcesTypeConstants. A null code gives null, and a code outside the accepted ranges throws
 * RuntimeException.
 */
package com.garralin.rescenter.resmain.resources;

import com.garralin.dataserver.constants.ResourcesTypeConstants;

/**
 * 资源类型管理器
 */
public class ResourcesTypeManager {


    /**
     * Above MIN_THIRD_CATEGORY the result is the code divided by 1,000,000, and between the
     * thresholds it is the code divided by 1000. A code equal to MIN_THIRD_CATEGORY throws.
     */
    public static Integer getTopCategory(Integer type) {
        if (type == null) {
            return null;
        }
        if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return type / 1000000;
        } else if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY && type < ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return type / 1000;
        }
        throw new RuntimeException("非法类型");
    }

    public static Integer getSecondCategory(Integer type) {
        if (type == null) {
            return null;
        }
        if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY && type < ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return type;
        } else if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return type / 1000;
        }
        throw new RuntimeException("非法类型");
    }

    /**
     * Unlike the other two methods, this one accepts a code equal to MIN_THIRD_CATEGORY and
     * returns it unchanged.
     */
    public static Integer getThirdCategory(Integer type) {
        if (type == null) {
            return null;
        }
        if (type < ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            throw new RuntimeException("非法类型");
        }
        return type;
    }

}
