package org.appspot.apprtc;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;

/**
 * Stand-in for the AppRTC demo's PeerConnectionClient (the WebRTC peer connection of a call),
 * whose native side cannot run on this host. It keeps what the call screens set (microphone,
 * camera and video on or off, front or back camera, the local and remote video sinks) and goes
 * through the offer/answer exchange the app signals, reporting the connection once both
 * descriptions are set; no media flows and the sinks get no frames.
 */
public class PeerConnectionClient {

    /** What the connection reports to the call. */
    public interface PeerConnectionEvents {
        /** A local offer or answer to be sent to the peer. */
        void onLocalDescription(String type, String sdp);

        void onIceConnected();
    }

    private final PeerConnectionEvents events;
    private final boolean videoCall;
    private final ArrayList<VideoSink> remoteSinks = new ArrayList<>();
    private VideoSink localSink;
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean localVideoTrackEnabled;
    private boolean videoSourceStopped;
    private boolean frontCamera = true;
    private boolean cameraSwitching;
    private boolean localDescriptionSet;
    private boolean remoteDescriptionSet;
    private boolean closed;

    public PeerConnectionClient(PeerConnectionEvents events, boolean videoCall) {
        this.events = events;
        this.videoCall = videoCall;
        this.videoEnabled = videoCall;
        this.localVideoTrackEnabled = videoCall;
    }

    private String description(String type) {
        return "v=0\r\ns=" + type + "\r\nm=audio\r\n" + (videoCall ? "m=video\r\n" : "");
    }

    public void createOffer() {
        localDescriptionSet = true;
        events.onLocalDescription("offer", description("offer"));
    }

    /** The peer's offer (answered at once) or answer. */
    public void setRemoteDescription(String type, String sdp) {
        if (closed) {
            return;
        }
        remoteDescriptionSet = true;
        if ("offer".equals(type)) {
            localDescriptionSet = true;
            events.onLocalDescription("answer", description("answer"));
        }
        if (localDescriptionSet && remoteDescriptionSet) {
            events.onIceConnected();
        }
    }

    public void close() {
        closed = true;
        remoteSinks.clear();
        localSink = null;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
    }

    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    public void setLocalVideoTrackEnabled(boolean enable) {
        localVideoTrackEnabled = enable;
    }

    public void startVideoSource() {
        videoSourceStopped = false;
    }

    public void stopVideoSource() {
        videoSourceStopped = true;
    }

    public void setCameraSwitching(boolean switching) {
        cameraSwitching = switching;
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (!videoCall || closed) {
            handler.onCameraSwitchError("No camera in this call");
            return;
        }
        frontCamera = !frontCamera;
        handler.onCameraSwitchDone(frontCamera);
    }

    public void setLocalSink(VideoSink sink) {
        localSink = sink;
    }

    public void attachRemoteSink(VideoSink sink) {
        if (!remoteSinks.contains(sink)) {
            remoteSinks.add(sink);
        }
    }

    public void detachRemoteSink(VideoSink sink) {
        remoteSinks.remove(sink);
    }
}
