/* JniHanwen stand-in: filled by the native stand-in issue. */
