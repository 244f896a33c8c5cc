package jd.cdyjy.jimcore.ics.utils;
