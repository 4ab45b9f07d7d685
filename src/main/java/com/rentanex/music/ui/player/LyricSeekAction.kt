package com.rentanex.music.ui.player
