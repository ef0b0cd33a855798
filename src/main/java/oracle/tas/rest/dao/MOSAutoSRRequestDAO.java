package oracle.tas.rest.dao;

public interface MOSAutoSRRequestDAO {
    MOSAutoSRRequests fetchRequestsToCreate();
    /** Records the outcome of the request's operation; a processed request is no longer fetched. */
    void updateRequestOperationStatus(String id, MOSAutoSRRequest.Status status, String statusMessage, boolean processed);
}
