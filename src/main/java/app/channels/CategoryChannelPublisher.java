/*
 * Keeps Android TV preview channels in step with a list of recommendation categories, one channel
 * per list position. For each category it looks for an existing channel whose internal provider id
 * is "<package>_<index>" and either updates it or publishes a new one. It then asks the system to
 * make the channel browsable when needed, deletes all of that channel's programs and publishes the
 * category's programs again. Matched channels are collected in handledChannels, and after the loop
 * the unmatched channels from the first snapshot are deleted. The snapshot is read once at the
 * start, so channels created during this call are never seen by the matching or cleanup steps.
 */
package app.channels;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewChannel;
import android.content.Context;
import android.net.Uri;

import com.js.litv.home.R;
import com.normedex.lib.data.acs.object.LauncherRecommendCategory;
import com.normedex.lib.data.acs.object.LauncherRecommendProgram;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;


public class CategoryChannelPublisher extends BaseChannelPublisher {
    @Override
    public void publish(Context context, ArrayList<LauncherRecommendCategory> multiChannels) {
        PreviewChannelHelper channelLoader = new PreviewChannelHelper(context);
        List<PreviewChannel> channels = channelLoader.getAllChannels();
        List<PreviewChannel> handledChannels = new ArrayList<>();
        for (int category_index = 0; category_index < multiChannels.size(); category_index++) {

            LauncherRecommendCategory category = multiChannels.get(category_index);

            // The id depends only on list position, e.g. package p and index 2 give "p_2".
            // Reordering categories therefore reassigns existing channels instead of creating new
            // ones.
            String category_id = context.getPackageName() + "_" + category_index;
            PreviewChannel existingChannel = null;
            for (PreviewChannel channel : channels) {
                if (channel.getInternalProviderId().equalsIgnoreCase(category_id)) {
                    existingChannel = channel;
                    Log.j("ChannelsPublishLiTVRule", " existingChannel finded " + existingChannel);
                    break;
                }
            }
            PreviewChannel.Builder channelBuilder;

            if (existingChannel == null) {
                channelBuilder = new PreviewChannel.Builder();
            } else {
                // Update
                channelBuilder = new PreviewChannel.Builder(existingChannel);
                // Recorded so the cleanup after the loop keeps this channel.
                handledChannels.add(existingChannel);
            }


            // Channels
            Uri logoUri = getResourceUri(context.getResources(), R.drawable.app_icon_160x160_channels_recommandtion);
            PreviewChannel channel = channelBuilder.setInternalProviderId(category_id)
                    .setLogo(logoUri)

                    .setAppLinkIntentUri(Uri.parse("tvhome" + "://tvhome.example/app/home"))
                    .setDisplayName(category.category_name)
                    .setDescription(category.category_name)
                    .build();
            // Stays -1 if publishing or updating throws, and queryPrograms then returns nothing to
            // delete.
            long channelId = -1;
            try {
                if (existingChannel == null) {
                    channelId = channelLoader.publishChannel(channel);
                } else {
                    channelLoader.updatePreviewChannel(existingChannel.getId(), channel);
                    channelId = existingChannel.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checks the start-of-call snapshot, not the channel just built. If any channel saved
            // before this call is browsable, no request is made for any category. On a first run
            // with no saved channels, a request is made for each category.
            boolean isBrowsable = false;
            for (PreviewChannel savedChannel : channels) {
                if (savedChannel.isBrowsable()) {
                    isBrowsable = true;
                    Log.c("ChannelsPublishLiTVRule", " isBrowsable " + channelId + ", do not thing");
                    break;
                }
            }
            if (!isBrowsable) {
                Log.e("ChannelsPublishLiTVRule", " TvContractCompat.requestChannelBrowsable " + channelId);
                TvContractCompat.requestChannelBrowsable(context, channelId);
            }

            // programs
            // 1.刪除舊節目單
            List<PreviewProgram> programEntries = queryPrograms(context, channelId);
            // Programs are replaced wholesale rather than compared, so every program on the
            // channel is removed before the new ones are added.
            for (PreviewProgram programEntry : programEntries) {
                channelLoader.deletePreviewProgram(programEntry.getId());
            }

            // 2. 建立節目單
            for (LauncherRecommendProgram program : category.programs) {
                PreviewProgram.Builder programBuilder = new PreviewProgram.Builder();
                programBuilder.setChannelId(channelId);
                //Standby Uri
                Uri standByUri = null;
                standByUri = Uri.parse(program.uri);
                programBuilder.setIntentUri(standByUri);
                programBuilder.setPosterArtUri(Uri.parse(program.video_image));
                programBuilder.setPosterArtAspectRatio(0);
                programBuilder.setTitle(program.title);
                //VOD主題介紹 ,live換台時顯示的Description
                programBuilder.setDescription(program.subtitle);
                String id = "";
                // Entries typed "CHANNEL", in any letter case, use the channel number as content
                // id; every other type uses the content id.
                if (program.type.equalsIgnoreCase("CHANNEL")) {
                    programBuilder.setType(6);
                    id = program.channel_no;
                } else {
                    programBuilder.setType(0);// 0: VOD
                    id = program.content_id;
                }
                programBuilder.setContentId(id);

                try {
                    String previewVideoUrl = program.preview_video_url;
                    // A preview video is attached only for a non-empty URL starting with "http",
                    // which also covers "https". A parse error just leaves the program without
                    // one.
                    if (previewVideoUrl != null && !previewVideoUrl.equalsIgnoreCase("") && previewVideoUrl.startsWith("http")) {
                        programBuilder.setPreviewVideoUri(Uri.parse(previewVideoUrl));
                    }
                } catch (Exception exception) {
                }
                PreviewProgram programEntry = programBuilder.build();
                try {
                    // A failure is logged and the loop moves on, so one bad program does not stop
                    // the rest of the category.
                    channelLoader.publishPreviewProgram(programEntry);
                } catch (Exception e) {
                    Log.c("ChannelsPublishLiTVRule", " load PreviewProgram " + e.getMessage());
                }
            }

        }
        if (channels.size() > 0) {
            Log.c("ChannelsPublishLiTVRule", " allChannels = " + channels.size() + ", alreadyUpdatedProgram = " + handledChannels.size());
            // Leaves only channels that existed before this call but matched no category position,
            // e.g. a snapshot of 3 channels with 2 matched leaves 1.
            channels.removeAll(handledChannels);
            Log.c("ChannelsPublishLiTVRule", " last useless channel = " + channels.size());
            // Unmatched channels are deleted only when at least one channel was matched. A call
            // that matched none, such as one where every category got a new channel, deletes
            // nothing.
            if (channels.size() > 0 && handledChannels.size() > 0) {
                for (PreviewChannel channel : channels) {
                    channelLoader.deletePreviewChannel(channel.getId());
                }
            }
        }
    }
}
