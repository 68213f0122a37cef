/*
 * Reply of OperatingStub.queryMoments; callers can keep paging while isHasMore is true.
 */
package srv.operating;

import java.util.ArrayList;
import java.util.List;

import srv.schema.MomentResponse;

/** A page of moments, newest first, and whether older ones follow. */
public class MomentListResponse {

    /**
     * Empty by default, so the no-argument constructor gives an empty page; the other constructor
     * stores the given list itself.
     */
    private List<MomentResponse> moments = new ArrayList<>();
    private boolean hasMore;

    public MomentListResponse() {
    }

    public MomentListResponse(List<MomentResponse> moments, boolean hasMore) {
        this.moments = moments;
        this.hasMore = hasMore;
    }

    public List<MomentResponse> getMoments() {
        return moments;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
