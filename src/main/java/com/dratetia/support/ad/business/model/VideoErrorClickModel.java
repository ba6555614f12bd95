package com.dratetia.support.ad.business.model;

import com.dratetia.support.ad.model.BaseResponse;

/**
 * The answer to a video ad click.
 */
public class VideoErrorClickModel extends BaseResponse {
}
