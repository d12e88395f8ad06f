/*
 * Holds the selectable options and default values for one output format at a time: codec names,
 * resolutions, aspect ratios, frame rates, sample rates, channel layouts and bitrates. initFormats
 * must run first, because it stores the Context, creates every list and fills formatNames with
 * localized format labels. applyPreset then takes one of those labels, clears the option lists and
 * refills them from the matching branch. Each branch uses the private add helpers for shared
 * option sets and assigns the default strings and the numeric bitrate fields. All results live in
 * fields that callers read after applyPreset returns.
 */
package unnamed;

import android.content.Context;

import com.dralatro.formatfactort.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps the same list objects across applyPreset calls and clears them each time, so
 * a caller holding a reference to a list sees it refilled by the next call.
 */
public final class FormatProfile {

    /**
     * Localized format labels in display order; these are the strings applyPreset compares its
     * argument against. A new list replaces it on every initFormats call.
     */
    public List formatNames;
    /**
     * Video codec names for the current preset; the audio-only preset leaves it empty, and so does
     * a call whose argument matched no label.
     */
    public List videoCodecs;
    public List audioCodecs;
    /**
     * Height labels such as "240P"; most presets start with the localized same-as-original label,
     * but the DVD and 3g2 presets build their own short list without it.
     */
    public List resolutions;
    /**
     * Ratio strings; package-private, so only code in package unnamed can read it directly.
     */
    List aspectRatios;
    public List frameRates;
    public List sampleRates;
    public List channelLayouts;
    public List audioBitrates;
    /**
     * Ten "low-high" text pairs, identical for every matched preset.
     */
    List videoBitrateRanges;

    /**
     * Default value for the preset; nothing here checks it against maxBitrate, though every branch
     * that sets it keeps it at or below maxBitrate (ipad sets both to 2500).
     */
    public long videoBitrate;
    /**
     * Every video branch sets this to 64; the audio-only branch does not assign it, so it keeps
     * the previous value.
     */
    long keyFrameInterval;
    /**
     * Upper limit per preset: 2048, 2500, 4096, 9000, 10000 or 20000 depending on the branch.
     */
    public long maxBitrate;
    /**
     * Position in formatNames to preselect; modes 1 and 2 both set 0, which selects MP4 low
     * quality in mode 1 and the audio-only label in mode 2. Any other mode leaves the earlier
     * value (0 on a new instance).
     */
    public int defaultIndex;

    /**
     * For every matched preset the default strings are entries of the matching lists, except that
     * audio-only sets defaultVideoCodec to an empty string while videoCodecs stays empty, and
     * leaves defaultResolution and defaultFrameRate unassigned.
     */
    public String defaultVideoCodec;
    public String defaultAudioCodec;
    public String defaultResolution;
    public String defaultFrameRate;
    public String defaultSampleRate;
    public String defaultChannels;
    public String defaultAudioBitrate;
    /**
     * Set true by either resolution helper, then set false afterwards by the ipod, ipad, ps3 and
     * 3g2 branches. The DVD and audio-only branches never assign it, so it keeps whatever the
     * previous applyPreset call left.
     */
    boolean resolutionEditable;

    /**
     * Saved by initFormats and used by applyPreset and by every helper that adds the
     * same-as-original label. It stays null until initFormats runs.
     */
    private Context context;

    /**
     * Creates fresh lists, dropping any earlier ones and their contents, then fills formatNames by
     * mode. Mode 1 gives 22 labels, mode 2 gives only the audio-only label, and any other value
     * leaves formatNames empty. Calling applyPreset before this method throws
     * NullPointerException, because the lists are still null.
     */
    public final void initFormats(int mode, Context context) {
        this.context = context;
        this.formatNames = new ArrayList();

        this.formatNames.clear();
        this.videoCodecs = new ArrayList();
        this.audioCodecs = new ArrayList();
        this.resolutions = new ArrayList();
        this.aspectRatios = new ArrayList();
        this.frameRates = new ArrayList();
        this.videoBitrateRanges = new ArrayList();
        this.sampleRates = new ArrayList();
        this.channelLayouts = new ArrayList();
        this.audioBitrates = new ArrayList();

        // The order here is the display order. It differs from the branch order in applyPreset,
        // which has no effect on matching because applyPreset matches by text, not position.
        if(mode ==1) {
            this.formatNames.add(context.getString(R.string.format_MP4_Low_quality));
            this.formatNames.add(context.getString(R.string.format_MP4_Medium_quality));
            this.formatNames.add(context.getString(R.string.format_MP4_High_quality));
            this.formatNames.add(context.getString(R.string.format_h264_Low_quality));
            this.formatNames.add(context.getString(R.string.format_h264_medium_quality));
            this.formatNames.add(context.getString(R.string.format_h264_high_quality));
            this.formatNames.add(context.getString(R.string.format_3g2));
            this.formatNames.add(context.getString(R.string.format_Asf));
            this.formatNames.add(context.getString(R.string.format_Audio_Only));
            this.formatNames.add(context.getString(R.string.format_Avi));
            this.formatNames.add(context.getString(R.string.format_DVD_ntsc));
            this.formatNames.add(context.getString(R.string.format_DVD_pal));
            this.formatNames.add(context.getString(R.string.format_html5_theora));
            this.formatNames.add(context.getString(R.string.format_html5_webm));
            this.formatNames.add(context.getString(R.string.format_flv));
            this.formatNames.add(context.getString(R.string.format_ipad));
            this.formatNames.add(context.getString(R.string.format_ipod));
            this.formatNames.add(context.getString(R.string.format_mp4));
            this.formatNames.add(context.getString(R.string.format_mpeg1));
            this.formatNames.add(context.getString(R.string.format_mpeg2));
            this.formatNames.add(context.getString(R.string.format_ps3));
            this.formatNames.add(context.getString(R.string.format_wmv));
            this.defaultIndex = 0;
        }else if(mode == 2){
            this.formatNames.add(context.getString(R.string.format_Audio_Only));
            this.defaultIndex = 0;
        }
    }

    /**
     * Compares format case-insensitively with each localized label in turn, and the first equal
     * label wins. If two resources resolve to the same text, only the earlier branch is reachable.
     * An unmatched string leaves every list empty and every scalar field as it was.
     */
    public final void applyPreset(String format) {
        // Clearing first stops options from the previous preset from mixing in. Scalar fields are
        // not reset here, so a branch that skips one keeps its old value.
        this.videoCodecs.clear();
        this.audioCodecs.clear();
        this.resolutions.clear();
        this.aspectRatios.clear();
        this.frameRates.clear();
        this.sampleRates.clear();
        this.channelLayouts.clear();
        this.audioBitrates.clear();
        this.videoBitrateRanges.clear();

        // Pattern followed by most video branches: codec lists, then the shared helpers, then the
        // defaults. Here the helpers give 14 resolutions, 8 aspect ratios, 14 frame rates, 9
        // sample rates, 3 channel layouts, 13 audio bitrates and 10 ranges. Each default points
        // into those lists; for example, "240P" is resolutions index 4.
        if (format.compareToIgnoreCase(context.getString(R.string.format_Avi)) == 0) {
            this.videoCodecs.add("DIVX");
            this.videoCodecs.add("DIVX5");
            this.videoCodecs.add("H.263");
            this.videoCodecs.add("H.264");
            this.videoCodecs.add("MPEG-4");
            this.videoCodecs.add("MS-Mpeg4-V1");
            this.videoCodecs.add("MS-Mpeg4-V2");
            this.audioCodecs.add("AC3");
            this.audioCodecs.add("MP2");
            this.audioCodecs.add("MP3");
            this.audioCodecs.add("AAC");
            addAllResolutions();
            addAspectRatios();
            addFrameRates();
            this.defaultVideoCodec = "MS-Mpeg4-V2";
            this.defaultAudioCodec = "MP3";
            this.defaultResolution = "240P";
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 1152;
            this.keyFrameInterval = 64;
            this.maxBitrate = 20000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "128";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_html5_theora)) == 0) {
            this.videoCodecs.add("THEORA");
            this.audioCodecs.add("OGG");
            addAllResolutions();
            addAspectRatios();
            addFrameRates();
            this.defaultVideoCodec = "THEORA";
            this.defaultAudioCodec = "OGG";
            this.defaultResolution = "240P";
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 512;
            this.keyFrameInterval = 64;
            this.maxBitrate = 4096;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            this.defaultAudioBitrate = "96";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_html5_webm)) == 0) {
            this.videoCodecs.add("VP9");
            this.audioCodecs.add("OGG");
            addAllResolutions();
            addAspectRatios();
            addFrameRates();
            this.defaultVideoCodec = "VP9";
            this.defaultAudioCodec = "OGG";
            this.defaultResolution = "240P";
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 512;
            this.keyFrameInterval = 64;
            this.maxBitrate = 4096;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            this.defaultAudioBitrate = "96";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_Asf)) == 0) {
            this.videoCodecs.add("MS-Mpeg4-V1");
            this.videoCodecs.add("MS-Mpeg4-V2");
            this.videoCodecs.add("WMV7");
            this.videoCodecs.add("WMV8");
            this.audioCodecs.add("MP3");
            this.audioCodecs.add("WMA");
            addAllResolutions();
            addAspectRatios();
            addFrameRates();
            this.defaultVideoCodec = "WMV7";
            this.defaultAudioCodec = "WMA";
            this.defaultResolution = "240P";
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 768;
            this.keyFrameInterval = 64;
            this.maxBitrate = 4096;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_flv)) == 0) {
            this.videoCodecs.add("FLV");
            this.audioCodecs.add("MP3");
            addAllResolutions();
            addAspectRatios();
            addFrameRates();
            this.defaultResolution = "240P";
            this.defaultVideoCodec = "FLV";
            this.defaultAudioCodec = "MP3";
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 288;
            this.keyFrameInterval = 64;
            this.maxBitrate = 2048;
            // These three rates are the only sample-rate choices for this preset.
            this.sampleRates.add("11025");
            this.sampleRates.add("22050");
            this.sampleRates.add("44100");
            this.defaultSampleRate = "22050";
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_ipod)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addAllResolutions();
            this.aspectRatios.add("2:1");
            this.aspectRatios.add("4:3");
            this.aspectRatios.add("12:5");
            this.aspectRatios.add("16:9");
            addFrameRates();
            addSampleRates();
            this.defaultResolution = "240P";
            // Must come after addAllResolutions, which sets resolutionEditable to true; in the
            // reverse order the flag would end up true.
            this.resolutionEditable = false;
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 765;
            this.keyFrameInterval = 64;
            this.maxBitrate = 2048;
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_ipad)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addAllResolutions();
            this.aspectRatios.add("2:1");
            this.aspectRatios.add("4:3");
            this.aspectRatios.add("12:5");
            this.aspectRatios.add("16:9");
            addFrameRates();
            addSampleRates();
            this.defaultResolution = "480P";
            this.resolutionEditable = false;
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 2500;
            this.keyFrameInterval = 64;
            this.maxBitrate = 2500;
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "160";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_mpeg1)) == 0) {
            this.videoCodecs.add("MPEG-1");
            this.audioCodecs.add("MP2");
            this.audioCodecs.add("MP3");
            this.defaultVideoCodec = "MPEG-1";
            this.defaultAudioCodec = "MP2";
            addAllResolutions();
            addAspectRatios();
            this.defaultResolution = "480P";
            this.frameRates.add("23.976");
            this.frameRates.add("25");
            this.frameRates.add("29.97");
            this.defaultFrameRate = "25";
            this.videoBitrate = 1152;
            this.keyFrameInterval = 64;
            this.maxBitrate = 20000;
            // Six fixed sample rates replace the helper's nine; the default "44100" is index 4.
            this.sampleRates.add("16000");
            this.sampleRates.add("22050");
            this.sampleRates.add("24000");
            this.sampleRates.add("32000");
            this.sampleRates.add("44100");
            this.sampleRates.add("48000");
            this.defaultSampleRate = "44100";
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            // Appended after the helper so the list stays ascending: 14 entries ending in 320 and
            // 384, with the default 224 at index 10.
            this.audioBitrates.add("384");
            this.defaultAudioBitrate = "224";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_mpeg2)) == 0) {
            this.videoCodecs.add("MPEG-2");
            this.audioCodecs.add("AC3");
            this.audioCodecs.add("MP2");
            this.audioCodecs.add("MP3");
            this.defaultVideoCodec = "MPEG-2";
            this.defaultAudioCodec = "MP2";
            addAllResolutions();
            addAspectRatios();
            this.defaultResolution = "480P";
            this.frameRates.add("25");
            this.frameRates.add("29.97");
            this.defaultFrameRate = "25";
            this.videoBitrate = 2496;
            this.keyFrameInterval = 64;
            this.maxBitrate = 20000;
            this.sampleRates.add("16000");
            this.sampleRates.add("22050");
            this.sampleRates.add("24000");
            this.sampleRates.add("32000");
            this.sampleRates.add("44100");
            this.sampleRates.add("48000");
            this.defaultSampleRate = "44100";
            this.channelLayouts.add("Mono");
            this.channelLayouts.add("Stereo");
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            // Same extension as MPEG-1: 384 becomes the last of 14 entries.
            this.audioBitrates.add("384");
            this.defaultAudioBitrate = "224";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_MP4_Low_quality)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "240P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 450;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_MP4_Medium_quality)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "480P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 750;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "96";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_MP4_High_quality)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "720P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 2000;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "128";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_h264_Low_quality)) == 0) {
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "H.264";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "240P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 500;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_h264_medium_quality)) == 0) {
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "H.264";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "480P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 800;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "96";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_h264_high_quality)) == 0) {
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "H.264";
            this.defaultAudioCodec = "AAC";
            addDefaultResolutions();
            addAspectRatios();
            this.defaultResolution = "720P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 2000;
            this.keyFrameInterval = 64;
            this.maxBitrate = 10000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "192";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_mp4)) == 0) {
            this.videoCodecs.add("DIVX");
            this.videoCodecs.add("DIVX5");
            this.videoCodecs.add("MPEG-4");
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            addAllResolutions();
            addAspectRatios();
            this.defaultResolution = "240P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 1248;
            this.keyFrameInterval = 64;
            this.maxBitrate = 20000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "64";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_ps3)) == 0) {
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.defaultVideoCodec = "H.264";
            this.defaultAudioCodec = "AAC";
            addAllResolutions();
            this.aspectRatios.add("3:2");
            this.aspectRatios.add("4:3");
            this.aspectRatios.add("5:4");
            this.aspectRatios.add("12:5");
            this.aspectRatios.add("16:9");
            this.defaultResolution = "480P";
            // Placed after addAllResolutions so that the false value is not overwritten by the
            // helper's true.
            this.resolutionEditable = false;
            this.frameRates.add("29.97");
            this.defaultFrameRate = "29.97";
            this.videoBitrate = 2016;
            this.keyFrameInterval = 64;
            this.maxBitrate = 2048;
            this.sampleRates.add("22050");
            this.sampleRates.add("24000");
            this.sampleRates.add("44100");
            this.sampleRates.add("48000");
            this.defaultSampleRate = "44100";
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "128";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_DVD_ntsc)) == 0) {
            this.videoCodecs.add("MPEG-1");
            this.videoCodecs.add("MPEG-2");
            this.audioCodecs.add("AC3");
            this.audioCodecs.add("MP2");
            this.defaultVideoCodec = "MPEG-2";
            this.defaultAudioCodec = "AC3";
            addAspectRatios();
            this.resolutions.add("480P");
            this.defaultResolution = "480P";
            this.frameRates.add("25");
            this.frameRates.add("29.97");
            this.defaultFrameRate = "29.97";
            this.videoBitrate = 3000;
            this.keyFrameInterval = 64;
            this.maxBitrate = 9000;
            this.sampleRates.add("48000");
            this.defaultSampleRate = "48000";
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            // Two values appended after 320 give 15 entries; the default "448" is the last one,
            // index 14.
            this.audioBitrates.add("384");
            this.audioBitrates.add("448");
            this.defaultAudioBitrate = "448";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_DVD_pal)) == 0) {
            this.videoCodecs.add("MPEG-1");
            this.videoCodecs.add("MPEG-2");
            this.audioCodecs.add("AC3");
            this.audioCodecs.add("MP2");
            this.defaultVideoCodec = "MPEG-2";
            this.defaultAudioCodec = "AC3";
            addAspectRatios();
            this.defaultResolution = "576P";
            this.resolutions.add("Custom");
            this.resolutions.add("576P");
            this.frameRates.add("25");
            this.frameRates.add("29.97");
            this.defaultFrameRate = "25";
            this.videoBitrate = 3000;
            this.keyFrameInterval = 64;
            this.maxBitrate = 9000;
            this.sampleRates.add("48000");
            this.defaultSampleRate = "48000";
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            this.audioBitrates.add("384");
            this.audioBitrates.add("448");
            this.defaultAudioBitrate = "448";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_wmv)) == 0) {
            this.videoCodecs.add("MS-Mpeg4-V1");
            this.videoCodecs.add("MS-Mpeg4-V2");
            this.videoCodecs.add("WMV7");
            this.videoCodecs.add("WMV8");
            this.audioCodecs.add("MP3");
            this.audioCodecs.add("WMA");
            this.defaultVideoCodec = "WMV8";
            this.defaultAudioCodec = "WMA";
            addAllResolutions();
            addAspectRatios();
            this.defaultResolution = "240P";
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 768;
            this.keyFrameInterval = 64;
            this.maxBitrate = 20000;
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = context.getString(R.string.sameasoriginal);
            addAudioBitrates();
            this.defaultAudioBitrate = "80";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_3g2)) == 0) {
            this.videoCodecs.add("MPEG-4");
            this.videoCodecs.add("H.264");
            this.audioCodecs.add("AAC");
            this.resolutions.add("96P");
            this.resolutions.add("144P");
            this.resolutions.add("176P");
            this.resolutions.add("240P");
            addAspectRatios();
            this.defaultVideoCodec = "MPEG-4";
            this.defaultAudioCodec = "AAC";
            this.defaultResolution = "144P";
            this.resolutionEditable = false;
            addFrameRates();
            this.defaultFrameRate = context.getString(R.string.sameasoriginal);
            this.videoBitrate = 144;
            this.keyFrameInterval = 64;
            this.maxBitrate = 2048;
            addSampleRates();
            // "22050" comes from the addSampleRates list (index 4) rather than its first entry.
            this.defaultSampleRate = "22050";
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            this.defaultAudioBitrate = "48";
            addVideoBitrateRanges();
        } else if (format.compareToIgnoreCase(context.getString(R.string.format_Audio_Only)) == 0) {
            this.audioCodecs.add("AAC");
            this.audioCodecs.add("FLAC");
            this.audioCodecs.add("M4A");
            this.audioCodecs.add("MP3");
            this.audioCodecs.add("MP2");
            this.audioCodecs.add("OGG");
            this.audioCodecs.add("WMA");
            this.defaultVideoCodec = "";
            this.defaultAudioCodec = "MP3";
            addSampleRates();
            this.defaultSampleRate = context.getString(R.string.sameasoriginal);
            addChannelLayouts();
            this.defaultChannels = "Stereo";
            addAudioBitrates();
            this.defaultAudioBitrate = "128";
            addVideoBitrateRanges();
        }
    }

    /**
     * Appends the same ten pairs in descending order of their first number. Every branch calls it
     * last, so each matched preset ends with exactly ten entries.
     */
    private void addVideoBitrateRanges() {
        this.videoBitrateRanges.add("220-260");
        this.videoBitrateRanges.add("190-250");
        this.videoBitrateRanges.add("170-210");
        this.videoBitrateRanges.add("150-195");
        this.videoBitrateRanges.add("140-185");
        this.videoBitrateRanges.add("120-150");
        this.videoBitrateRanges.add("100-130");
        this.videoBitrateRanges.add("80-120");
        this.videoBitrateRanges.add("70-105");
        this.videoBitrateRanges.add("45-85");
    }

    /**
     * Appends same-as-original and then 13 heights from 96P to 1080P, and marks the resolution
     * editable. Branches that need it locked set the flag to false after this call.
     */
    private void addDefaultResolutions() {
        this.resolutions.add(context.getString(R.string.sameasoriginal));
        this.resolutions.add("96P");
        this.resolutions.add("144P");
        this.resolutions.add("176P");
        this.resolutions.add("240P");
        this.resolutions.add("280P");
        this.resolutions.add("320P");
        this.resolutions.add("360P");
        this.resolutions.add("400P");
        this.resolutions.add("480P");
        this.resolutions.add("640P");
        this.resolutions.add("720P");
        this.resolutions.add("960P");
        this.resolutions.add("1080P");
        this.resolutionEditable = true;
    }

    /**
     * Produces the same 14 entries and flag as addDefaultResolutions. Video branches other than
     * the six quality presets, 3g2 and DVD call this one.
     */
    private void addAllResolutions() {
        this.resolutions.add(context.getString(R.string.sameasoriginal));
        this.resolutions.add("96P");
        this.resolutions.add("144P");
        this.resolutions.add("176P");
        this.resolutions.add("240P");
        this.resolutions.add("280P");
        this.resolutions.add("320P");
        this.resolutions.add("360P");
        this.resolutions.add("400P");
        this.resolutions.add("480P");
        this.resolutions.add("640P");
        this.resolutions.add("720P");
        this.resolutions.add("960P");
        this.resolutions.add("1080P");
        this.resolutionEditable = true;
    }

    /**
     * Same-as-original first, then seven ratios. The ipod, ipad and ps3 branches build narrower
     * lists inline instead of calling this.
     */
    private void addAspectRatios() {
        this.aspectRatios.add(context.getString(R.string.sameasoriginal));
        this.aspectRatios.add("1:1");
        this.aspectRatios.add("3:2");
        this.aspectRatios.add("4:3");
        this.aspectRatios.add("5:4");
        this.aspectRatios.add("11:9");
        this.aspectRatios.add("12:5");
        this.aspectRatios.add("16:9");
    }

    /**
     * Same-as-original followed by 13 rates in ascending order, giving 14 entries. MPEG, DVD and
     * ps3 branches use fixed subsets instead.
     */
    private void addFrameRates() {
        this.frameRates.add(context.getString(R.string.sameasoriginal));
        this.frameRates.add("5.994");
        this.frameRates.add("6.25");
        this.frameRates.add("7.5");
        this.frameRates.add("10");
        this.frameRates.add("11.988");
        this.frameRates.add("12.5");
        this.frameRates.add("14.985");
        this.frameRates.add("15");
        this.frameRates.add("23.976");
        this.frameRates.add("24");
        this.frameRates.add("25");
        this.frameRates.add("29.97");
        this.frameRates.add("30");
    }

    /**
     * Thirteen ascending values with no same-as-original entry. The MPEG and DVD branches append
     * higher values after this call.
     */
    private void addAudioBitrates() {
        this.audioBitrates.add("32");
        this.audioBitrates.add("48");
        this.audioBitrates.add("56");
        this.audioBitrates.add("64");
        this.audioBitrates.add("80");
        this.audioBitrates.add("96");
        this.audioBitrates.add("112");
        this.audioBitrates.add("128");
        this.audioBitrates.add("160");
        this.audioBitrates.add("192");
        this.audioBitrates.add("224");
        this.audioBitrates.add("256");
        this.audioBitrates.add("320");
    }

    /**
     * Same-as-original followed by eight ascending rates, giving 9 entries. The FLV, MPEG, ps3 and
     * DVD branches list their own rates instead.
     */
    private void addSampleRates() {
        this.sampleRates.add(context.getString(R.string.sameasoriginal));
        this.sampleRates.add("11025");
        this.sampleRates.add("12000");
        this.sampleRates.add("16000");
        this.sampleRates.add("22050");
        this.sampleRates.add("24000");
        this.sampleRates.add("32000");
        this.sampleRates.add("44100");
        this.sampleRates.add("48000");
    }

    /**
     * Same-as-original, Mono and Stereo in that order. Only the MPEG-2 branch builds a list
     * without the first entry.
     */
    private void addChannelLayouts() {
        this.channelLayouts.add(context.getString(R.string.sameasoriginal));
        this.channelLayouts.add("Mono");
        this.channelLayouts.add("Stereo");
    }
}
