package com.app.security;

enum CheckType {
}
