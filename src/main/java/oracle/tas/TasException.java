package oracle.tas;

import oracle.tas.dao.jpub.TasET;

/**
 * An error that a TAS database procedure reported in its TasET error object. The message carries
 * "EName: name, ECode: code, Errm: message, SqlErrm: sql message", which the REST exception
 * mappers read back.
 */
public class TasException extends Exception {
    private static final long serialVersionUID = 0L;

    public TasException(TasET tasET) {
        super("EName: " + tasET.getEname() + ", ECode: " + tasET.getEcode() + ", Errm: " + tasET.getErrm() +
              ", SqlErrm: " + tasET.getSqlErrm());
    }
}
