/*
 * Maps the numeric error codes reported by BlueFileSystem to named constants, and flags each one
 * with whether it counts as a failure. A static SparseArray is built once at class load and serves
 * fromCode lookups. fromLong wraps fromCode for long values, and getLastError2 applies the lookup
 * to the file system's most recent error. Unknown or out-of-range codes surface as
 * IllegalArgumentException, which callers catch to treat the code as unrecognised.
 */
package unnamed;

import android.util.SparseArray;

import com.bluepeach.io.BlueFileSystem;
import com.google.common.base.Preconditions;

import java.util.EnumSet;

public enum SmbErrorCode {
  /**
   * Only SUCCESS and NO_MORE_FILES carry false for throwOnError, and SmbErrorException refuses to
   * wrap either of them. Constants are declared in ascending code order, which keeps the append
   * calls in the static block on their fast path.
   */
  SUCCESS(0, false),
  INVALID_FUNCTION(1, true),
  FILE_NOT_FOUND(2, true),
  PATH_NOT_FOUND(3, true),
  TOO_MANY_OPEN_FILES(4, true),
  ACCESS_DENIED(5, true),
  INVALID_HANDLE(6, true),
  NOT_ENOUGH_MEMORY(8, true),
  INVALID_ACCESS(12, true),
  OUTOFMEMORY(14, true),
  INVALID_DRIVE(15, true),
  CURRENT_DIRECTORY(16, true),
  NOT_SAME_DEVICE(17, true),
  NO_MORE_FILES(18, false),
  WRITE_PROTECT(19, true),
  NOT_READY(21, true),
  CRC(23, true),
  BAD_LENGTH(24, true),
  SEEK(25, true),
  WRITE_FAULT(29, true),
  READ_FAULT(30, true),
  GEN_FAILURE(31, true),
  SHARING_VIOLATION(32, true),
  LOCK_VIOLATION(33, true),
  WRONG_DISK(34, true),
  SHARING_BUFFER_EXCEEDED(35, true),
  HANDLE_EOF(38, true),
  HANDLE_DISK_FULL(39, true),
  NOT_SUPPORTED(50, true),
  REM_NOT_LIST(51, true),
  DUP_NAME(52, true),
  BAD_NETPATH(53, true),
  NETWORK_BUSY(54, true),
  DEV_NOT_EXIST(55, true),
  BAD_NET_RESP(58, true),
  UNEXP_NET_ERR(59, true),
  BAD_DEV_TYPE(66, true),
  FILE_EXISTS(80, true),
  CANNOT_MAKE(82, true),
  INVALID_PASSWORD(86, true),
  INVALID_PARAMETER(87, true),
  NET_WRITE_FAULT(88, true),
  BROKEN_PIPE(109, true),
  OPEN_FAILED(110, true),
  BUFFER_OVERFLOW(111, true),
  DISK_FULL(112, true),
  CALL_NOT_IMPLEMENTED(120, true),
  INSUFFICIENT_BUFFER(122, true),
  INVALID_NAME(123, true),
  INVALID_LEVEL(124, true),
  NO_VOLUME_LABEL(125, true),
  NEGATIVE_SEEK(131, true),
  SEEK_ON_DEVICE(132, true),
  DIR_NOT_EMPTY(145, true),
  PATH_BUSY(148, true),
  BAD_ARGUMENTS(160, true),
  BAD_PATHNAME(161, true),
  BUSY(170, true),
  ALREADY_EXISTS(183, true),
  INVALID_FLAG_NUMBER(186, true),
  BAD_PIPE(230, true),
  PIPE_BUSY(231, true),
  NO_DATA(232, true),
  PIPE_NOT_CONNECTED(233, true),
  MORE_DATA(234, true),
  INVALID_EA_NAME(254, true),
  EA_LIST_INCONSISTENT(255, true),
  DIRECTORY(267, true),
  EAS_DIDNT_FIT(275, true),
  EA_FILE_CORRUPT(276, true),
  EA_TABLE_FULL(277, true),
  INVALID_EA_HANDLE(278, true),
  EAS_NOT_SUPPORTED(282, true),
  OPLOCK_NOT_GRANTED(300, true),
  DISK_TOO_FRAGMENTED(302, true),
  DELETE_PENDING(303, true),
  PIPE_CONNECTED(535, true),
  PIPE_LISTENING(536, true),
  EA_ACCESS_DENIED(994, true),
  OPERATION_ABORTED(995, true),
  IO_INCOMPLETE(996, true),
  IO_PENDING(997, true),
  NOACCESS(998, true),
  INVALID_FLAGS(1004, true),
  UNRECOGNIZED_VOLUME(1005, true),
  FILE_INVALID(1006, true),
  NOTIFY_ENUM_DIR(1022, true),
  BUS_RESET(1111, true),
  IO_DEVICE(1117, true),
  DISK_OPERATION_FAILED(1127, true),
  BAD_DEVICE(1200, true),
  INVALID_PASSWORDNAME(1215, true),
  LOGON_FAILURE(1326, true),
  NOT_ENOUGH_QUOTA(1816, true);

  /**
   * Lookup key in errorsByCode, so it must be unique: a repeated code would leave only one of the
   * two constants reachable through fromCode.
   */
  public final int code;
  public final boolean throwOnError;
  public static final SparseArray<SmbErrorCode> errorsByCode;
  /**
   * Codes meaning bad or missing credentials. checkLastError turns these into a credentials
   * prompt, and SmbFile.shouldRetryAuth uses them to move on to the next stored login.
   */
  public static final EnumSet<SmbErrorCode> authFailureCodes =
      EnumSet.of(ACCESS_DENIED, LOGON_FAILURE, INVALID_PASSWORDNAME);

  static {
    final SmbErrorCode[] values = values();
    // Sized to the number of constants, so the array never grows while it is filled.
    errorsByCode = new SparseArray<SmbErrorCode>(values.length);

    for (SmbErrorCode error : values) {
      // append is cheapest when each key is larger than the last one; the declaration order
      // guarantees this, and out-of-order codes would still be stored, only more slowly.
      errorsByCode.append(error.code, error);
    }
  }

  SmbErrorCode(int code, boolean throwOnError) {
    this.code = code;
    this.throwOnError = throwOnError;
  }

  public static final SmbErrorCode fromCode(int code) {
    SmbErrorCode error = errorsByCode.get(code);
    // An unmapped code, for example 7, makes checkArgument throw IllegalArgumentException with the
    // code in the message instead of returning null.
    Preconditions.checkArgument(error != null, "No BlueError with code %s", code);
    return error;
  }

  public static final SmbErrorCode fromLong(long lcode) {
    // Values above Integer.MAX_VALUE are rejected before the narrowing cast, so they cannot wrap
    // around into a different int code.
    Preconditions.checkArgument(lcode <= Integer.MAX_VALUE);

    return fromCode((int) lcode);
  }

  public static final SmbErrorCode getLastError2() {
    // Throws IllegalArgumentException when the file system's last error has no constant here.
    return fromLong(BlueFileSystem.getFileSystem().getLastError());
  }
}
