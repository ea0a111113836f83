package aero.panasonic.inflight.services.service;

/**
 * Errors of the IFE data services, by the id they travel under.
 */
public enum DataError {
    DATA_ERROR_UNKNOWN_ERROR(0),
    DATA_ERROR_SERVICE_NOT_FOUND(1),
    DATA_ERROR_SERVER_ERROR(2),
    DATA_ERROR_REQUIRED_FIELD_MISSING(3),
    DATA_ERROR_NETWORK_ERROR(4),
    DATA_ERROR_TIMEOUT(5);

    private final int id;

    DataError(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** An unknown id is DATA_ERROR_UNKNOWN_ERROR. */
    public static DataError getDataErrorById(int id) {
        for (DataError error : values()) {
            if (error.id == id) {
                return error;
            }
        }
        return DATA_ERROR_UNKNOWN_ERROR;
    }
}
