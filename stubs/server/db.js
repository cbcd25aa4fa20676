// Stand-in for the shop's server: json-server serves this data from memory (started by `npm run server`),
// so that orders and users created while it runs never change db.json.
const fs = require('fs');
const path = require('path');

module.exports = () => JSON.parse(fs.readFileSync(path.join(__dirname, 'db.json'), 'utf8'));
