package app.channels;

import android.content.Context;
import android.net.Uri;

import com.js.litv.home.R;
import com.normedex.lib.data.acs.object.LauncherRecommendCategory;
import com.normedex.lib.data.acs.object.LauncherRecommendProgram;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;

import tv.Channel;
import tv.ChannelListLoader;
import tv.ProgramEntry;
import tv.TvContractCompat;

/**
 * Publishes one channel per category. Channels are matched across runs by the internal provider id
 * "<package>_<index>".
 */
public class CategoryChannelPublisher extends BaseChannelPublisher {
    @Override
    public void publish(Context context, ArrayList<LauncherRecommendCategory> multiChannels) {
        ChannelListLoader channelLoader = new ChannelListLoader(context);
        List<Channel> channels = channelLoader.getChannels();
        List<Channel> handledChannels = new ArrayList<>();
        for (int category_index = 0; category_index < multiChannels.size(); category_index++) {

            LauncherRecommendCategory category = multiChannels.get(category_index);

            // Identity is the category's position. With package "a.b", the third category is
            // "a.b_2". Reordering categories reuses a channel under a new name.
            String category_id = context.getPackageName() + "_" + category_index;
            Channel existingChannel = null;
            for (Channel channel : channels) {
                if (channel.getInternalProviderId().equalsIgnoreCase(category_id)) {
                    existingChannel = channel;
                    Log.j("ChannelsPublishLiTVRule", " existingChannel finded " + existingChannel);
                    break;
                }
            }
            Channel.ChannelBuilder channelBuilder;

            if (existingChannel == null) {
                channelBuilder = new Channel.ChannelBuilder();
            } else {
                // Update
                channelBuilder = new Channel.ChannelBuilder(existingChannel);
                // Recorded so the cleanup at the end keeps this channel.
                handledChannels.add(existingChannel);
            }


            // Channels
            Uri logoUri = getResourceUri(context.getResources(), R.drawable.app_icon_160x160_channels_recommandtion);
            Channel channel = channelBuilder.setInternalProviderId(category_id)
                    .setLogoUri(logoUri)

                    .setAppLinkIntentUri(Uri.parse("tvhome" + "://tvhome.example/app/home"))
                    .setDisplayName(category.category_name)
                    .setDescription(category.category_name)
                    .build();
            // Stays -1 if adding or updating throws. queryPrograms then finds nothing, and new
            // programs are built with -1 as their channel id.
            long channelId = -1;
            try {
                if (existingChannel == null) {
                    channelId = channelLoader.addChannel(channel);
                } else {
                    channelLoader.updateChannel(existingChannel.getId(), channel);
                    channelId = existingChannel.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The browsable request is sent only when no channel that existed before this run is
            // browsable. channels was loaded before the loop, so channels added here don't count.
            boolean isBrowsable = false;
            for (Channel savedChannel : channels) {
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
            List<ProgramEntry> programEntries = queryPrograms(context, channelId);
            for (ProgramEntry programEntry : programEntries) {
                channelLoader.deleteProgram(programEntry.getId());
            }

            // 2. 建立節目單
            for (LauncherRecommendProgram program : category.programs) {
                ProgramEntry.ProgramBuilder programBuilder = new ProgramEntry.ProgramBuilder();
                programBuilder.setChannelId(channelId);
                //Standby Uri
                Uri standByUri = null;
                standByUri = Uri.parse(program.uri);
                programBuilder.setIntentUri(standByUri);
                programBuilder.setPosterArtUri(Uri.parse(program.video_image));
                programBuilder.setType(0);
                programBuilder.setTitle(program.title);
                //VOD主題介紹 ,live換台時顯示的Description
                programBuilder.setDescription(program.subtitle);
                String id = "";
                // "CHANNEL" entries get video type 6 and use channel_no as the content id.
                // Everything else is treated as VOD with content_id.
                if (program.type.equalsIgnoreCase("CHANNEL")) {
                    programBuilder.setVideoType(6);
                    id = program.channel_no;
                } else {
                    programBuilder.setVideoType(0);// 0: VOD
                    id = program.content_id;
                }
                programBuilder.setContentId(id);

                try {
                    String previewVideoUrl = program.preview_video_url;
                    // startsWith("http") accepts both http and https urls.
                    if (previewVideoUrl != null && !previewVideoUrl.equalsIgnoreCase("") && previewVideoUrl.startsWith("http")) {
                        programBuilder.setPreviewVideoUri(Uri.parse(previewVideoUrl));
                    }
                } catch (Exception exception) {
                }
                ProgramEntry programEntry = programBuilder.build();
                try {
                    // A failed insert is logged and skipped; the remaining programs are still
                    // added.
                    channelLoader.addProgram(programEntry);
                } catch (Exception e) {
                    Log.c("ChannelsPublishLiTVRule", " load PreviewProgram " + e.getMessage());
                }
            }

        }
        // Channels matched by no category are deleted, but only if at least one channel was
        // matched this run. If every category was new, old channels stay.
        if (channels.size() > 0) {
            Log.c("ChannelsPublishLiTVRule", " allChannels = " + channels.size() + ", alreadyUpdatedProgram = " + handledChannels.size());
            channels.removeAll(handledChannels);
            Log.c("ChannelsPublishLiTVRule", " last useless channel = " + channels.size());
            if (channels.size() > 0 && handledChannels.size() > 0) {
                for (Channel channel : channels) {
                    channelLoader.deleteChannel(channel.getId());
                }
            }
        }
    }
}
