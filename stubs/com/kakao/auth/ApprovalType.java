// Stand-in for the Kakao SDK's com.kakao.auth.ApprovalType (not served; a sign-in service, not rebuilt).
package com.kakao.auth;

public enum ApprovalType { INDIVIDUAL, PROJECT }
