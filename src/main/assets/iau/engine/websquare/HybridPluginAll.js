// SelvoLio's hybrid plugin bundle for WebSquare pages: the pages reach the plugins through cordova.exec.
