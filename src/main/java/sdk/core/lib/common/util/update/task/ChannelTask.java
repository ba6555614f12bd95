package sdk.core.lib.common.util.update.task;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import sdk.core.lib.common.util.pipeline.ParallelInterceptor;

/**
 * Updates each channel's package on its own, in parallel on the executor it is given.
 */
public class ChannelTask extends ParallelInterceptor<UpdatePackage> {
}
