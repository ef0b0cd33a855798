package oracle.tas.provision.client;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

import oracle.tas.provision.sdi.FaPodDRStatus;
import oracle.tas.provision.sdi.RequestId;
import oracle.tas.provision.sdi.ServiceUpdateInstructions;

/** Service endpoint interface of SDI: pod disaster-recovery status and update orders. */
@WebService(name = "SDI", targetNamespace = SDI.NAMESPACE)
public interface SDI {
    String NAMESPACE = "urn:oracle:tas:provision:sdi";

    @WebResult(name = "podStatus")
    FaPodDRStatus getFaPodDRStatus(@WebParam(name = "systemName") String systemName,
                                   @WebParam(name = "serviceName") String serviceName);

    /** Submits an update order; SDI reports its outcome later to the WS-Addressing ReplyTo of the request. */
    void update(@WebParam(name = "requestId") RequestId requestId,
                @WebParam(name = "servicesToUpdate") List<ServiceUpdateInstructions> servicesToUpdate,
                @WebParam(name = "comment") String comment);
}
