/*
 * Stand-in for the database engine's native library, which cannot be had. It gives every native
 * method of the project (the embedded back end, POLJDBCConnection.jniJACConnection and
 * AdminToolNative's service calls) and forwards each to the static method of the same name and
 * parameters in the Java class standin.Natives, which serves it with the engine and server
 * stand-ins. A Java exception thrown there stays pending and is raised when the native method
 * returns. Plain C; the build compiles it with the machine's gcc under each name the code loads.
 */
#include <jni.h>

/* The static method of standin.Natives; NULL, with an exception pending, when it is missing. */
static jmethodID natives(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
  *cls = (*env)->FindClass(env, "standin/Natives");
  return (*cls == NULL) ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* The leading parameters of a native (the receiver is the class for a static one), and the
   leading arguments of the call. */
#define P JNIEnv *env, jobject self
#define A env, c, m

/* A native of class cls (package and class, as in the function's name) returning ret, forwarded
   through CallStatic<kind>Method. */
#define FORWARD(ret, kind, cls, name, sig, params, args) FORWARD_(ret, kind, cls, name, sig, params, args)
#define FORWARD_(ret, kind, cls, name, sig, params, args) \
  JNIEXPORT ret JNICALL Java_oracle_lite_##cls##_##name params \
  { \
    jclass c; \
    jmethodID m = natives(env, &c, #name, sig); \
    if (m == NULL) \
      return (ret) 0; \
    return (*env)->CallStatic##kind##Method args; \
  }
#define VOID(cls, name, sig, params, args) VOID_(cls, name, sig, params, args)
#define VOID_(cls, name, sig, params, args) \
  JNIEXPORT void JNICALL Java_oracle_lite_##cls##_##name params \
  { \
    jclass c; \
    jmethodID m = natives(env, &c, #name, sig); \
    if (m != NULL) \
      (*env)->CallStaticVoidMethod args; \
  }
#define INT(cls, name, sig, params, args) FORWARD(jint, Int, cls, name, sig, params, args)
#define BOOL(cls, name, sig, params, args) FORWARD(jboolean, Boolean, cls, name, sig, params, args)
#define OBJ(ret, cls, name, sig, params, args) FORWARD(ret, Object, cls, name, sig, params, args)

/* Pieces of the JNI signatures. */
#define STR "Ljava/lang/String;"
#define BYTES "[B"
#define H2 "(II"  /* the connection and statement handles */

#define CONN poljdbc_LiteEmbJDBCConnection
#define STMT poljdbc_LiteEmbStatement
#define PREP poljdbc_LiteEmbPreparedStatement
#define CALL poljdbc_LiteEmbCallableStatement
#define RSET poljdbc_LiteEmbResultSet
#define LOB poljdbc_LiteEmbLob

/* LiteEmbJDBCConnection */
INT(CONN, jniAllocConnect, "()I", (P), (A))
VOID(CONN, jniDisconnect, "(I)V", (P, jint hdbc), (A, hdbc))
VOID(CONN, jniDriverConnect, "(I" STR ")V", (P, jint hdbc, jstring dsn), (A, hdbc, dsn))
VOID(CONN, jniFreeConnect, "(I)V", (P, jint hdbc), (A, hdbc))
BOOL(CONN, jniGetConnectOptionBool, "(IS)Z", (P, jint hdbc, jshort o), (A, hdbc, o))
INT(CONN, jniGetConnectOptionInt, "(IS)I", (P, jint hdbc, jshort o), (A, hdbc, o))
OBJ(jstring, CONN, jniGetConnectOptionStr, "(IS)" STR, (P, jint hdbc, jshort o), (A, hdbc, o))
BOOL(CONN, jniGetInfoBool, "(IS)Z", (P, jint hdbc, jshort i), (A, hdbc, i))
INT(CONN, jniGetInfoInt, "(IS)I", (P, jint hdbc, jshort i), (A, hdbc, i))
FORWARD(jshort, Short, CONN, jniGetInfoShort, "(IS)S", (P, jint hdbc, jshort i), (A, hdbc, i))
OBJ(jstring, CONN, jniGetInfoStr, "(IS)" STR, (P, jint hdbc, jshort i), (A, hdbc, i))
OBJ(jstring, CONN, jniNativeSql, "(I" STR ")" STR, (P, jint hdbc, jstring sql), (A, hdbc, sql))
VOID(CONN, jniSetConnectOptionBool, "(ISZ)V", (P, jint hdbc, jshort o, jboolean v), (A, hdbc, o, v))
VOID(CONN, jniSetConnectOptionInt, "(ISI)V", (P, jint hdbc, jshort o, jint v), (A, hdbc, o, v))
VOID(CONN, jniSetConnectOptionStr, "(IS" STR ")V", (P, jint hdbc, jshort o, jstring v), (A, hdbc, o, v))
VOID(CONN, jniTransact, "(IS)V", (P, jint hdbc, jshort a), (A, hdbc, a))

/* LiteEmbStatement */
INT(STMT, jniAllocStmt, "(I)I", (P, jint hdbc), (A, hdbc))
VOID(STMT, jniCancel, H2 ")V", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
VOID(STMT, jniExecDirect, H2 STR ")V", (P, jint hdbc, jint hstmt, jstring sql), (A, hdbc, hstmt, sql))
VOID(STMT, jniFreeStmt, H2 "S)V", (P, jint hdbc, jint hstmt, jshort o), (A, hdbc, hstmt, o))
OBJ(jstring, STMT, jniGetCursorName, H2 ")" STR, (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(STMT, jniGetStmtOptionInt, H2 "S)I", (P, jint hdbc, jint hstmt, jshort o), (A, hdbc, hstmt, o))
VOID(STMT, jniGetTypeInfo, H2 ")V", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
BOOL(STMT, jniMoreResults, H2 ")Z", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(STMT, jniRowCount, H2 ")I", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
VOID(STMT, jniSetCursorName, H2 STR ")V", (P, jint hdbc, jint hstmt, jstring n), (A, hdbc, hstmt, n))
VOID(STMT, jniSetStmtOptionBool, H2 "SZ)V", (P, jint hdbc, jint hstmt, jshort o, jboolean v), (A, hdbc, hstmt, o, v))
VOID(STMT, jniSetStmtOptionInt, H2 "SI)V", (P, jint hdbc, jint hstmt, jshort o, jint v), (A, hdbc, hstmt, o, v))
VOID(STMT, jniSQLColumnPrivileges, H2 STR STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t, jstring col), (A, hdbc, hstmt, a, b, t, col))
VOID(STMT, jniSQLColumns, H2 STR STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t, jstring col), (A, hdbc, hstmt, a, b, t, col))
VOID(STMT, jniSQLForeignKeys, H2 STR STR STR STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring pa, jstring pb, jstring pt, jstring fa, jstring fb, jstring ft),
     (A, hdbc, hstmt, pa, pb, pt, fa, fb, ft))
VOID(STMT, jniSQLPrimaryKeys, H2 STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t), (A, hdbc, hstmt, a, b, t))
VOID(STMT, jniSQLProcedureColumns, H2 STR STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring p, jstring col), (A, hdbc, hstmt, a, b, p, col))
VOID(STMT, jniSQLProcedures, H2 STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring p), (A, hdbc, hstmt, a, b, p))
VOID(STMT, jniSQLSpecialColumns, H2 "I" STR STR STR "IZ)V",
     (P, jint hdbc, jint hstmt, jint id, jstring a, jstring b, jstring t, jint scope, jboolean n),
     (A, hdbc, hstmt, id, a, b, t, scope, n))
VOID(STMT, jniSQLTablePrivileges, H2 STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t), (A, hdbc, hstmt, a, b, t))
VOID(STMT, jniSQLTables, H2 STR STR STR STR ")V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t, jstring k), (A, hdbc, hstmt, a, b, t, k))
VOID(STMT, jniStatistics, H2 STR STR STR "ZZ)V",
     (P, jint hdbc, jint hstmt, jstring a, jstring b, jstring t, jboolean u, jboolean q), (A, hdbc, hstmt, a, b, t, u, q))

/* LiteEmbPreparedStatement */
VOID(PREP, jniBindStreamParam, H2 "ISSI)V",
     (P, jint hdbc, jint hstmt, jint p, jshort ct, jshort st, jint n), (A, hdbc, hstmt, p, ct, st, n))
INT(PREP, jniDescribeParam, H2 "I)I", (P, jint hdbc, jint hstmt, jint p), (A, hdbc, hstmt, p))
BOOL(PREP, jniExecute, H2 ")Z", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(PREP, jniNumParams, H2 ")I", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(PREP, jniNumResultCols, H2 ")I", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(PREP, jniParamData, H2 ")I", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
VOID(PREP, jniPrepare, H2 STR ")V", (P, jint hdbc, jint hstmt, jstring sql), (A, hdbc, hstmt, sql))
VOID(PREP, jniPutData, H2 BYTES "I)V", (P, jint hdbc, jint hstmt, jbyteArray d, jint n), (A, hdbc, hstmt, d, n))
VOID(PREP, jniSetParam, H2 "ISILjava/lang/Object;)V",
     (P, jint hdbc, jint hstmt, jint p, jshort st, jint scale, jobject v), (A, hdbc, hstmt, p, st, scale, v))

/* LiteEmbCallableStatement */
OBJ(jobject, CALL, jniGetOutParam, H2 "I)Ljava/lang/Object;", (P, jint hdbc, jint hstmt, jint p), (A, hdbc, hstmt, p))
VOID(CALL, jniRegisterOutParam, H2 "III)V",
     (P, jint hdbc, jint hstmt, jint p, jint t, jint scale), (A, hdbc, hstmt, p, t, scale))

/* LiteEmbResultSet */
INT(RSET, jniColAttributesInt, H2 "SI)I", (P, jint hdbc, jint hstmt, jshort f, jint col), (A, hdbc, hstmt, f, col))
OBJ(jstring, RSET, jniColAttributesStr, H2 "SI)" STR, (P, jint hdbc, jint hstmt, jshort f, jint col), (A, hdbc, hstmt, f, col))
BOOL(RSET, jniFetch, H2 ")Z", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
INT(RSET, jniNumResultCols, H2 ")I", (P, jint hdbc, jint hstmt), (A, hdbc, hstmt))
#define GETDATA(ret, kind, name, type) \
  FORWARD(ret, kind, RSET, name, H2 "I)" type, (P, jint hdbc, jint hstmt, jint col), (A, hdbc, hstmt, col))
GETDATA(jbyteArray, Object, jniGetDataBinary, BYTES)
GETDATA(jint, Int, jniGetDataBlob, "I")
GETDATA(jboolean, Boolean, jniGetDataBool, "Z")
GETDATA(jbyte, Byte, jniGetDataByte, "B")
GETDATA(jint, Int, jniGetDataClob, "I")
GETDATA(jobject, Object, jniGetDataDate, "Ljava/sql/Date;")
GETDATA(jdouble, Double, jniGetDataDouble, "D")
GETDATA(jfloat, Float, jniGetDataFloat, "F")
GETDATA(jint, Int, jniGetDataInt, "I")
GETDATA(jstring, Object, jniGetDataLong, STR)
GETDATA(jstring, Object, jniGetDataNumeric, STR)
GETDATA(jshort, Short, jniGetDataShort, "S")
GETDATA(jstring, Object, jniGetDataString, STR)
GETDATA(jobject, Object, jniGetDataTime, "Ljava/sql/Time;")
GETDATA(jobject, Object, jniGetDataTimestamp, "Ljava/sql/Timestamp;")
#define PARTIAL(ret, name, type) \
  OBJ(ret, RSET, name, H2 "II)" type, (P, jint hdbc, jint hstmt, jint col, jint n), (A, hdbc, hstmt, col, n))
PARTIAL(jbyteArray, jniGetPartialAscii, BYTES)
PARTIAL(jbyteArray, jniGetPartialBinary, BYTES)
PARTIAL(jstring, jniGetPartialUnicode, STR)
INT(RSET, jniGetStreamLength, H2 "IZ)I", (P, jint hdbc, jint hstmt, jint col, jboolean b), (A, hdbc, hstmt, col, b))

/* LiteEmbLob */
INT(LOB, jniNewLob, "(I)I", (P, jint hdbc), (A, hdbc))
INT(LOB, jniLobSize, "(II)I", (P, jint hdbc, jint hlob), (A, hdbc, hlob))
INT(LOB, jniLobRead, "(IIII" BYTES ")I",
    (P, jint hdbc, jint hlob, jint off, jint n, jbyteArray b), (A, hdbc, hlob, off, n, b))
INT(LOB, jniLobWrite, "(IIII" BYTES ")I",
    (P, jint hdbc, jint hlob, jint off, jint n, jbyteArray b), (A, hdbc, hlob, off, n, b))

/* POLJDBCConnection (static) */
OBJ(jobject, poljdbc_POLJDBCConnection, jniJACConnection, "(I)Loracle/lite/jac/POLConnection;",
    (P, jint hdbc), (A, hdbc))

/* AdminToolNative (static) */
INT(msadmin_AdminToolNative, startService, "()I", (P), (A))
INT(msadmin_AdminToolNative, stopService, "()I", (P), (A))
