/*
 * Carries out one identity operation against the identity REST service and turns the outcome into
 * a RestOperationResult. A client is obtained for the user's identity domain. ADD creates the user
 * and then applies roles through a modify call; ADD_MODIFY creates the user and falls through to
 * modify when creation succeeded or hit a conflict; MODIFY only modifies; DELETE deletes.
 * Not-found errors become permanent or transient failures with an error URN, and any other
 * exception becomes a transient failure.
 */
package oracle.tas.rest.common.service.bulkLoad;

import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestClient;
import oracle.tas.rest.common.service.bulkLoad.restclient.RoleNotFoundException;
import oracle.tas.rest.common.service.bulkLoad.restclient.UserNotFoundException;

/**
 * Dispatches operations to IDM-REST for processing
 */
public class IdmRestOperationDispatcher implements IdentityOperationDispatcher {
	private final Logger s_logger = Logger.getLogger(IdmRestOperationDispatcher.class.getName());
	@Override
	public RestOperationResult dispatch(IdentityOperation op) {
		RestOperationResult or = null;
		IdmRestClient client = null;
		try {
			// Reported on the result so callers know a user was created even when the later role
			// step failed.
			Boolean addedNewUser = false;
			client = IdmRestClient.getInstance(op.getUser().getIdDomainName());

			switch (op.getOperation()) {
			case ADD:
				// if this is the first time we see the user, we cannot send him
				// down individually. We first create and then add roles to them
				// individually.
				or = RestOperationResult.getResult(client.createUser(op), op);
				// Roles can only be applied once the user exists, so modify runs only when
				// creation was processed; otherwise the create result is returned.
				if (or.getOperationResult() == RestOperationResult.Status.PROCESSED) {
					try {
						or = RestOperationResult.getResult(client.modifyUser(op), op);
						addedNewUser = true;
					} catch (UserNotFoundException e) {
						// Treated as transient because the user was just created and may not be
						// found yet; addedNewUser stays false.
						s_logger.log(Level.WARNING,
								"Was unable to find user that was just created, while trying to manipulate role.");
						or = new RestOperationResult();
						or.setOperation(op);
						or.setOperationResult(RestOperationResult.Status.FAILED_TRANSIENT);
						or.setErrorMsg("User not found");
						or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:"
								+ RestOperationResult.ErrorCode.USER_NOTFOUND);
					} catch (RoleNotFoundException e) {
						// The user was created and only the role was missing, so the addition is
						// still reported while the result is a permanent failure.
						addedNewUser = true;
						or = new RestOperationResult();
						or.setOperation(op);
						or.setOperationResult(RestOperationResult.Status.FAILED_PERMANENT);
						or.setErrorMsg("Role not found");
						or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:"
								+ RestOperationResult.ErrorCode.ROLE_NOTFOUND);
					}
				}
				break;
			case ADD_MODIFY:
				or = RestOperationResult.getResult(client.createUser(op), op);
				if (or.getOperationResult() == RestOperationResult.Status.PROCESSED) {
					addedNewUser = true;
				}
				// A 409 conflict means the user already exists, so the row falls through to a
				// modify; any other failed create returns the create result.
				if (or.getOperationResult() == RestOperationResult.Status.PROCESSED
						|| or.getHttpStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
				} else {
					break;
				}
				// fall through to modify
			case MODIFY:
				// Reached directly for MODIFY or by fall-through from ADD_MODIFY; here a missing
				// user is a permanent failure.
				try {
					or = RestOperationResult.getResult(client.modifyUser(op), op);

				} catch (UserNotFoundException e) {
					or = new RestOperationResult();
					or.setOperation(op);
					or.setOperationResult(RestOperationResult.Status.FAILED_PERMANENT);
					or.setErrorMsg("User not found");
					or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:"
							+ RestOperationResult.ErrorCode.USER_NOTFOUND);
				} catch (RoleNotFoundException e) {
					or = new RestOperationResult();
					or.setOperation(op);
					or.setOperationResult(RestOperationResult.Status.FAILED_PERMANENT);
					or.setErrorMsg("Role not found");

					or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:"
							+ RestOperationResult.ErrorCode.ROLE_NOTFOUND);
				}
				break;
			case DELETE:
				or = RestOperationResult.getResult(client.deleteUser(op), op);
				break;
			// Runs only for an operation type not matched by the cases above.
			default: {
				or = new RestOperationResult();
				or.setOperation(op);
				or.setOperationResult(RestOperationResult.Status.FAILED_PERMANENT);
				or.setErrorMsg("Invalid Operation Specified");
				s_logger.log(Level.SEVERE, "Invalid operation specified.");
				or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:"
						+ RestOperationResult.ErrorCode.INVALID_REQUEST);
			}
			}
			// Skipped on the exception path, where a new result replaces any partial one.
			or.setUserAdded(addedNewUser);
		} catch (Exception e) {
			// Any exception other than the handled not-found cases, including one from obtaining
			// the client, lands here as a transient failure and keeps its message.
			or = new RestOperationResult();
			or.setOperation(op);
			or.setOperationResult(RestOperationResult.Status.FAILED_TRANSIENT);
			or.setErrorMsg("Exception when performing an IDM-Rest call " + e.getMessage());
			s_logger.log(Level.WARNING, or.getErrorMsg(), e);
			or.setErrorUrn("urn:oracle:cloud:errorcode:tas:bulkload:" + RestOperationResult.ErrorCode.UNEXPECTED_ERROR);
		}
		return or;
	}
}
