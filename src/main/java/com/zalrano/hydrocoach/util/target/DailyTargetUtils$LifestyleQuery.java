package com.zalrano.hydrocoach.util.target;
