package com.zalrano.hydrocoach.util;
