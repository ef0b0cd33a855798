/*
 * Holds one user operation read from a bulk request: the operation type, a User built up one
 * attribute at a time, roles to grant or revoke, manager details, and the request id and row index
 * it came from. addAttributeValue routes each UserAttribute to the user, to a role field or to a
 * manager field.
 */
package oracle.tas.rest.common.service.bulkLoad;

import java.util.ArrayList;
import java.util.Collection;

import oracle.tas.rest.common.service.bulkLoad.restclient.IdmRestApiHelper.User;

public class IdentityOperation {
	private OperationType operation;
	private User user = null;
	private String roleToAdd;
	private String roleToRemove;
	private String requestId;
	private Integer index;
	private boolean derivedLogin=false;
	private String managerLogin;
	private String managerEmail;
	/**
	 * Names of all UserAttribute values in declaration order, filled once when the class loads.
	 */
	private static Collection<String> attributes = new ArrayList<String>();
	static {
		for (UserAttribute attribute : UserAttribute.values()) {
			attributes.add(attribute.name());
		}
	}

	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static Collection<String> getUserAttributeStrings() {
		return attributes;
	}
	public IdentityOperation(OperationType operation) {
		this.operation = operation;
	}
    public void setManagerLogin(String managerLogin) {
        this.managerLogin = managerLogin;
    }

    public String getManagerLogin() {
        return managerLogin;
    }

    public void setManagerEmail(String managerEmail) {
        this.managerEmail = managerEmail;
    }

    public String getManagerEmail() {
        return managerEmail;
    }
    public void setRequestId(String requestId){
	    this.requestId = requestId;
	}
	public String getRequestId(){
	    return requestId;
	}
	public void setIndex(Integer index){
        this.index = index;
    }
    public Integer getIndex(){
        return index;
    }
	public String getRoleToAdd() {
		return roleToAdd;
	}
	public String getRoleToRemove() {
		return roleToRemove;
	}
	public OperationType getOperation() {
		return operation;
	}
	public User getUser() {
		return user;
	}
	
	public void addAttributeValue(UserAttribute attribute,String value){
		// The User is created lazily on the first attribute, so getUser returns null until then.
		if(user == null){
			user = new User();
		}
		switch(attribute){
		case FIRSTNAME:
			user.setFirstName(value);
			break;
		case LASTNAME:
			user.setLastName(value);
			break;
		case USERLOGIN:
			user.setLogin(value);
			break;
		case EMAIL:
			user.setEmail(value);
			break;
		case DISPLAYNAME:
			user.setDisplayName(value);
			break;
		case RESETPASSWORD:
			// Only "true" in any letter case sets the flag; blanks and other text clear it.
			user.setResetPassword(value.equalsIgnoreCase("TRUE"));
			break;
		case ROLETOASSIGN:
			// Roles, manager login and manager email are kept on the operation, not on the User.
			roleToAdd = value;
			break;
		case ROLETOREVOKE:
			roleToRemove = value;
			break;
		case IDDOMAINNAME:
		    user.setIdDomainName(value);
		    break;
		case SERVICEINSTANCENAME:
		    user.setServiceInstanceName(value);
		    break;
		case MANAGERID:
			user.setManagerId(value);
			break;
        case MANAGERLOGIN:
            setManagerLogin(value);
            break;
        case MANAGEREMAIL:
            setManagerEmail(value);
            break;
		case ISFEDERATED: 
			user.setIsFederated(value);
			break;
		// The operation type was already given to the constructor, so this value is ignored here.
		case OPERATION:
			break;
		 default:
			 // Every current constant has a case, so this is reached only if UserAttribute gains a
			 // constant without a branch.
			 throw new RuntimeException("Unexpected attribue " + attribute.toString());		
		}
	}
    public void setDerivedLogin(boolean derivedLogin){
        this.derivedLogin = derivedLogin;
    }
    public boolean isDerivedLogin(){
        return derivedLogin;
    }
	public enum OperationType {
		ADD,ADD_MODIFY, MODIFY, DELETE
	}
	/**
	 * Constant names must match the descriptor's upper-cased column names exactly, because the
	 * converter looks them up by name.
	 */
	public enum UserAttribute {
		OPERATION,FIRSTNAME,LASTNAME,EMAIL,DISPLAYNAME,USERLOGIN,RESETPASSWORD, ROLETOASSIGN,ROLETOREVOKE, IDDOMAINNAME, SERVICEINSTANCENAME,MANAGERLOGIN,MANAGEREMAIL, MANAGERID, ISFEDERATED
	}
}
