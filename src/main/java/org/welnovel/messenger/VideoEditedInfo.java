package org.welnovel.messenger;

/**
 * The edits made to a video picked in the photo viewer, handed on with the picked entry. The viewer
 * here edits no videos, so it hands on null; listeners pass what they get to their delegates.
 */
public class VideoEditedInfo {
}
