package com.dratetia.support.ad.business.model;

import com.dratetia.support.ad.model.BaseResponse;

/**
 * The ad download settings.
 */
public class AdDownloadConfigModel extends BaseResponse {
}
