/*
 * Builds listeners for update pipelines that record, per pipeline and per channel, when the
 * download, check, merge and unzip steps start or end, whether they succeed and why they fail.
 * Each callback asks the chain for the Uri and UpdatePackage pair held for FullUpdateTask or
 * PatchUpdateTask. It uses the package's channel to pick a ChannelStatistics entry from the
 * StatisticsStore for the interceptor's pipeline id, then writes fields on that entry. Several
 * listeners write the same fields, so the value left is the one from whichever callback ran last.
 * recordListener hands the whole store for the pipeline to StatisticsRecorder when a chain ends or
 * a step or chain fails.
 */
package app.update.statistics;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import app.pipeline.listener.InterceptorListener;
import gecko.update.task.FullUpdateTask;
import gecko.update.task.PatchUpdateTask;
import sdk.core.lib.common.util.update.StatisticsHolder;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;
import com.bykv.vk.openvk.preload.geckox.statistic.model.ChannelStatistics;
import com.bykv.vk.openvk.preload.geckox.statistic.model.StatisticModel;
import com.bykv.vk.openvk.preload.geckox.utils.NetworkUtils;

// Pipeline listeners that fill in the per-channel package statistics.
class StatisticsListeners {
  /**
   * Builds the listener that fills the patch_check fields, for the install of a patched file. It
   * reads the pair PatchUpdateTask handed on, not the input of the step it watches, so every patch
   * stage writes into the same channel entry.
   */
  static InterceptorListener patchCheckListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        // Every callback in this file calls the base listener first and writes statistics after,
        // so the base handling runs even when a later lookup throws.
        super.onInterceptorError(chain, interceptor, e);
        // This assumes PatchUpdateTask has already run in this chain. If it has not, the
        // lookup throws inside the error callback.
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        // The entry is keyed first by pipeline id and then by channel. Packages on different
        // channels in one pipeline keep separate fields, while every listener here that resolves
        // the same channel shares one entry.
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchCheckOk = false;
        // getMessage can be null, for instance for an exception built without a message, so
        // patchCheckMsg may be null while patchCheckOk is false.
        patchStatistics.patchCheckMsg = e.getMessage();
        // uptimeMillis counts milliseconds since boot and excludes deep sleep. It gives a
        // monotonic stamp that can be compared with the other times in the entry, not a wall-clock
        // date.
        patchStatistics.patchCheckTime = SystemClock.uptimeMillis();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // Success sets only the flag and the time. A message written by an earlier failure on the
        // same entry stays beside a true flag.
        patchStatistics.patchCheckOk = true;
        patchStatistics.patchCheckTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds the listener that fills the patch_apply fields, for the check of the downloaded patch.
   * Success records the flag and the time, while failure records the flag, the time and the
   * message.
   */
  static InterceptorListener patchApplyListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchApplyOk = false;
        patchStatistics.patchApplyTime = SystemClock.uptimeMillis();
        patchStatistics.patchApplyMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // As with the check fields, success leaves patchApplyMsg untouched, so it keeps the text
        // of any earlier failure.
        patchStatistics.patchApplyOk = true;
        patchStatistics.patchApplyTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds the listener for the full package download. Start stamps the URL, network type, start
   * time and package ids, while end and error stamp the end time and the flag. fullDownloadEnd
   * minus fullDownloadStart then spans the step: a start of 5000 and an end of 5320 give 320 ms.
   * The context is held for as long as the listener lives, so the network type can be read at each
   * start.
   */
  static InterceptorListener fullDownloadListener(final Context context) {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        // If the chain holds no pair for FullUpdateTask and this lookup yields null, reading
        // pair.second throws inside the error callback.
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);

        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // The URL comes from the pair, not from the failing step, so each failure in this chain is
        // logged against the full package URL the pair carries.
        String startUrl = pair.first.toString();
        fullPackageStatistics.fullDownloadOk = false;
        fullPackageStatistics.fullDownloadEnd = SystemClock.uptimeMillis();
        // Each failure appends a record rather than replacing one. If this callback runs three
        // times for the same entry, the list holds three URL and message pairs, while
        // fullDownloadOk keeps only the last outcome.
        fullPackageStatistics.fullDownloadFails.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(startUrl, e.getMessage()));
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        fullPackageStatistics.fullDownloadOk = true;
        // The failure list is not cleared on success, so earlier failure records stay next to a
        // true flag.
        fullPackageStatistics.fullDownloadEnd = SystemClock.uptimeMillis();
      }

      @Override
      public <T> void onInterceptorStart(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorStart(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // These identity fields are written only at start. If the start callback does not run, end
        // and error leave them at whatever the entry already held.
        fullPackageStatistics.fullUrl = pair.first.toString();
        // The network type is sampled once, when the download starts, so a network change during
        // the download does not show here.
        fullPackageStatistics.network =
            NetworkUtils.getNetworkType(context);
        fullPackageStatistics.fullDownloadStart = SystemClock.uptimeMillis();
        // getFullPackage is read without a null check, so the package must carry a full package by
        // the time this step starts.
        fullPackageStatistics.packageId = pair.second.getFullPackage().getId();
        fullPackageStatistics.channel = pair.second.getChannel();
        // TextUtils.isEmpty is true for null and for an empty string. In both cases the entry
        // keeps its earlier accessKey instead of being overwritten, and the same holds for
        // groupName below.
        if (!TextUtils.isEmpty(pair.second.getAccessKey())) {
          fullPackageStatistics.accessKey = pair.second.getAccessKey();
        }

        if (!TextUtils.isEmpty(pair.second.getGroupName())) {
          fullPackageStatistics.groupName = pair.second.getGroupName();
        }
      }
    };
  }

  /**
   * Builds the listener that passes the holder and the pipeline's whole statistics store to
   * StatisticsRecorder. It records on chain end, on any step error and on chain error. A failure
   * reported through both error callbacks therefore leads to two record calls with the same store.
   */
  static InterceptorListener recordListener(final StatisticsHolder holder) {
    return new InterceptorListener() {
      @Override
      public <T> void onChainEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onChainEnd(chain, interceptor);
        // Only the interceptor's pipeline id is needed here to find the store, because the store
        // gathers the statistics of every channel in that pipeline.
        StatisticsRecorder.record(holder, StatisticsStore.get(interceptor.getPipelineId()));
      }

      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        StatisticsRecorder.record(holder, StatisticsStore.get(interceptor.getPipelineId()));
      }

      @Override
      public <T> void onChainError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onChainError(chain, interceptor, e);
        StatisticsRecorder.record(holder, StatisticsStore.get(interceptor.getPipelineId()));
      }
    };
  }

  /**
   * Builds the listener that fills patch_merge_ok and patch_verify_time, for the patch apply step.
   * Success and failure write the same flag and time fields, so only the last outcome survives.
   */
  static InterceptorListener patchVerifyListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // patchMergeOk and patchMergeMsg are shared with patchMergeListener. If this step fails
        // and the merge step later succeeds, the flag reads true while patchMergeMsg still holds
        // this step's message.
        patchStatistics.patchMergeOk = false;
        // The time field is the only write that sets this listener apart from patchMergeListener,
        // which stamps patchMergeTime instead.
        patchStatistics.patchVerifyTime = SystemClock.uptimeMillis();
        patchStatistics.patchMergeMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchMergeOk = true;
        patchStatistics.patchVerifyTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds the listener that fills patch_merge_ok and patch_merge_time, for the check of the
   * patched file. It writes the same flag and message fields as the verify listener, but a
   * different time field.
   */
  static InterceptorListener patchMergeListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // Writes the same flag and message as the verify listener, so the later of the two
        // outcomes decides patchMergeOk.
        patchStatistics.patchMergeOk = false;
        patchStatistics.patchMergeTime = SystemClock.uptimeMillis();
        patchStatistics.patchMergeMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchMergeOk = true;
        patchStatistics.patchMergeTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds the listener for the patch download. It follows fullDownloadListener but writes the
   * patch fields, and it takes its pair from PatchUpdateTask. Unlike the full download it does not
   * copy the access key or the group name.
   */
  static InterceptorListener patchDownloadListener(final Context context) {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);

        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        String startUrl = pair.first.toString();
        patchStatistics.patchDownloadOk = false;
        patchStatistics.patchDownloadEnd = SystemClock.uptimeMillis();
        // One record is appended per failure, each pairing the patch URL from the pair with the
        // error message, which may be null.
        patchStatistics.patchDownloadFails.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(startUrl, e.getMessage()));
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchDownloadOk = true;
        patchStatistics.patchDownloadEnd = SystemClock.uptimeMillis();
      }

      @Override
      public <T> void onInterceptorStart(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorStart(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchUrl = pair.first.toString();
        patchStatistics.network =
            NetworkUtils.getNetworkType(context);
        patchStatistics.patchDownloadStart = SystemClock.uptimeMillis();
        // Both the patch id and the full package id are read without checks, so the package must
        // carry a patch and a full package. If either is missing, the call throws here before
        // channel is written.
        patchStatistics.patchId = pair.second.getPatch().getId();
        patchStatistics.packageId = pair.second.getFullPackage().getId();
        patchStatistics.channel = pair.second.getChannel();
      }
    };
  }

  /**
   * Builds the listener that fills the full_apply fields, for the check of the downloaded full
   * package, using the full download's input to find the channel entry.
   */
  static InterceptorListener fullApplyListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // Failure stores the flag, the time and the message, while success below stores only the
        // flag and the time, so fullApplyMsg keeps any earlier failure's text.
        fullPackageStatistics.fullApplyOk = false;
        fullPackageStatistics.fullApplyTime = SystemClock.uptimeMillis();
        fullPackageStatistics.fullApplyMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        fullPackageStatistics.fullApplyOk = true;
        fullPackageStatistics.fullApplyTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds the listener that fills the full_verify fields, for the install of a full single file.
   */
  static InterceptorListener fullVerifyListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // The same full_verify fields are also written by fullUnzipListener, so when both are
        // attached the last callback to run decides them.
        fullPackageStatistics.fullVerifyOk = false;
        fullPackageStatistics.fullVerifyTime = SystemClock.uptimeMillis();
        fullPackageStatistics.fullVerifyMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onInterceptorEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        fullPackageStatistics.fullVerifyOk = true;
        fullPackageStatistics.fullVerifyTime = SystemClock.uptimeMillis();
      }
    };
  }

  /**
   * Builds a listener that writes the full_verify fields that fullVerifyListener also writes. It
   * reports success when the whole chain ends, not when a step ends, and reports failure on both
   * step error and chain error.
   */
  static InterceptorListener fullUnzipListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onChainEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onChainEnd(chain, interceptor);
        // The success time is taken when the chain ends, so fullVerifyTime reflects the whole
        // chain, not the moment a single step finished.
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        fullPackageStatistics.fullVerifyOk = true;
        fullPackageStatistics.fullVerifyTime = SystemClock.uptimeMillis();
      }

      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        fullPackageStatistics.fullVerifyOk = false;
        fullPackageStatistics.fullVerifyTime = SystemClock.uptimeMillis();
        fullPackageStatistics.fullVerifyMsg = e.getMessage();
      }

      @Override
      public <T> void onChainError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onChainError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(FullUpdateTask.class);
        ChannelStatistics fullPackageStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        // Chain error repeats the step-error writes, so a failure reported through both callbacks
        // leaves the later time and the same or later message.
        fullPackageStatistics.fullVerifyOk = false;
        fullPackageStatistics.fullVerifyTime = SystemClock.uptimeMillis();
        fullPackageStatistics.fullVerifyMsg = e.getMessage();
      }
    };
  }

  /**
   * Builds a listener that writes the patch_check fields that patchCheckListener also writes.
   * Success is taken at chain end, and failure at step error or chain error.
   */
  static InterceptorListener patchUnzipListener() {
    return new InterceptorListener() {
      @Override
      public <T> void onChainEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        super.onChainEnd(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchCheckOk = true;
        patchStatistics.patchCheckTime = SystemClock.uptimeMillis();
      }

      @Override
      public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onInterceptorError(chain, interceptor, e);
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchCheckOk = false;
        patchStatistics.patchCheckTime = SystemClock.uptimeMillis();
        patchStatistics.patchCheckMsg = e.getMessage();
      }

      @Override
      public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
        // Step end only calls the base listener, because success for these fields is recorded when
        // the chain ends.
        super.onInterceptorEnd(chain, interceptor);
      }

      @Override
      public <T> void onChainError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        super.onChainError(chain, interceptor, e);
        // As with the full unzip listener, chain error rewrites the fields the step error may
        // already have set, leaving the later time.
        Pair<Uri, UpdatePackage> pair = chain.getInterceptor(PatchUpdateTask.class);
        ChannelStatistics patchStatistics =
            StatisticsStore.get(interceptor.getPipelineId())
                .getChannelStatistics(pair.second.getChannel());
        patchStatistics.patchCheckOk = false;
        patchStatistics.patchCheckTime = SystemClock.uptimeMillis();
        patchStatistics.patchCheckMsg = e.getMessage();
      }
    };
  }
}
