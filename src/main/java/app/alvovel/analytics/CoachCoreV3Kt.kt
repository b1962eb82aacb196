package app.alvovel.analytics
