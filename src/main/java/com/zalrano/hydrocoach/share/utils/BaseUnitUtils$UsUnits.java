package com.zalrano.hydrocoach.share.utils;
