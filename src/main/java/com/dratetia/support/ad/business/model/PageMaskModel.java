package com.dratetia.support.ad.business.model;

import com.dratetia.support.ad.model.BaseResponse;

/**
 * The page mask answer.
 */
public class PageMaskModel extends BaseResponse {
}
